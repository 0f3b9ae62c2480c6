// Stand-in of vcedittext (com.jkb.vcedittext): what a verification-code field offers, and its listener.
package com.jkb.vcedittext;

public interface VerificationAction {

    void setOnVerificationCodeChangedListener(OnVerificationCodeChangedListener listener);

    interface OnVerificationCodeChangedListener {

        /** Every change of the text. */
        void onVerCodeChanged(CharSequence s, int start, int before, int count);

        /** The code has all its figures. */
        void onInputCompleted(CharSequence s);
    }
}
