/*
 * Describes one piece of lesson content and carries it as a Parcelable. It holds type, part and
 * text-type codes, the text, audio, video and image paths, an id and article text. writeToParcel
 * and the protected Parcel constructor handle the nine fields in the same order. Apart from
 * setText_type, the class exposes only getters.
 */
package com.telrilio.english.module.lesson.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Statement implements Parcelable {


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order: type, part, text, text_type, audio_path, video_path, image_path, id,
        // article. Because ints and strings alternate, reading them in any other order would give
        // fields each other's data.
        dest.writeInt(this.type);
        dest.writeInt(this.part);
        dest.writeString(this.text);
        dest.writeInt(this.text_type);
        dest.writeString(this.audio_path);
        dest.writeString(this.video_path);
        dest.writeStringList(this.image_path);
        dest.writeInt(this.id);
        dest.writeString(this.article);
    }

    public Statement() {
    }

    protected Statement(Parcel in) {
        this.type = in.readInt();
        this.part = in.readInt();
        this.text = in.readString();
        this.text_type = in.readInt();
        this.audio_path = in.readString();
        this.video_path = in.readString();
        // createStringArrayList is the counterpart of writeStringList and rebuilds the image path
        // list.
        this.image_path = in.createStringArrayList();
        this.id = in.readInt();
        this.article = in.readString();
    }

    public static final Parcelable.Creator<Statement> CREATOR = new Parcelable.Creator<Statement>() {
        @Override
        public Statement createFromParcel(Parcel source) {
            return new Statement(source);
        }

        @Override
        public Statement[] newArray(int size) {
            return new Statement[size];
        }
    };

    public int getType() {
        return type;
    }

    public int getPart() {
        return part;
    }

    public int getText_type() {
        return text_type;
    }

    public void setText_type(int text_type) {
        this.text_type = text_type;
    }

    public String getText() {
        return text;
    }

    public String getAudio_path() {
        return audio_path;
    }

    public String getVideo_path() {
        return video_path;
    }

    public List<String> getImage_path() {
        return image_path;
    }

    public int getId() {
        return id;
    }

    public String getArticle() {
        return article;
    }

    //1	词语2	句子3	文章
    private int type;
    //内容-->1	听力2	阅读3	口作
    private int part;
    private String text;

    //文本类型1	纯英文2	中英文3	纯中文
    private int text_type;

    //发音
    private String audio_path;

    private String video_path;

    //图片
    private List<String> image_path;

    private int id;
    private String article;
}
