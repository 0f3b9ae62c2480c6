// Stand-in of the Umeng push host: a pushed message; custom carries the app's own payload (a JSON string).
package com.umeng.message.entity;

public class UMessage {
    public String custom;

    public UMessage(String custom) {
        this.custom = custom;
    }
}
