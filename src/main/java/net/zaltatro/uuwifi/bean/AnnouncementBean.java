/*
 * Parsed announcement reply: a result code, the server's reason and a list of messages. onReason
 * picks the text to show, preferring the app's own message for the code. MsgBean carries one
 * message and can travel both as a Parcelable, field by field in a fixed order, and as a
 * Serializable.
 */
package net.zaltatro.uuwifi.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

import net.zaltatro.uuwifi.AppConfig;

/**
 * Announcement reply.
 */
public class AnnouncementBean {

    private int code;

    /**
     * Has no getter; read only as the fallback in onReason.
     */
    private String reason;

    /**
     * Null when the reply carries no list.
     */
    private List<MsgBean> msgList;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public List<MsgBean> getMsgList() {
        return msgList;
    }

    public void setMsgList(List<MsgBean> msgList) {
        this.msgList = msgList;
    }

    /**
     * The app's message for the code wins; when that is null or empty the server's reason is
     * returned as sent.
     */
    public String onReason() {
        String msgBack = AppConfig.getErrorMessageByCode(code);
        return TextUtils.isEmpty(msgBack) ? reason : msgBack;
    }

    /**
     * One message. baseType "A" is a notice and "B" a banner; contentType "T" is text and "M" a
     * picture URL in content. msgTime is in milliseconds. Lists of it are broadcast as parcelables
     * and the newest is kept in the prefs, so it is both Parcelable and Serializable; it is never
     * passed to putExtra on its own.
     */
    public static class MsgBean implements Parcelable, Serializable {

        private int msgId;

        private String baseType;

        private String contentType;

        private String title;

        private String content;

        private long msgTime;

        public MsgBean() {
        }

        /**
         * Reads must follow writeToParcel's order, int, four strings, long; changing one side
         * alone garbles every later field.
         */
        protected MsgBean(Parcel in) {
            this.msgId = in.readInt();
            this.baseType = in.readString();
            this.contentType = in.readString();
            this.title = in.readString();
            this.content = in.readString();
            this.msgTime = in.readLong();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.msgId);
            dest.writeString(this.baseType);
            dest.writeString(this.contentType);
            dest.writeString(this.title);
            dest.writeString(this.content);
            dest.writeLong(this.msgTime);
        }

        @Override
        public int describeContents() {
            // 0 as the bean holds no file descriptors.
            return 0;
        }

        /**
         * The framework looks up this public static CREATOR by name to rebuild the bean from a
         * parcel.
         */
        public static final Parcelable.Creator<MsgBean> CREATOR = new Parcelable.Creator<MsgBean>() {
            @Override
            public MsgBean createFromParcel(Parcel source) {
                return new MsgBean(source);
            }

            @Override
            public MsgBean[] newArray(int size) {
                return new MsgBean[size];
            }
        };

        public int getMsgId() {
            return msgId;
        }

        public void setMsgId(int msgId) {
            this.msgId = msgId;
        }

        public String getBaseType() {
            return baseType;
        }

        public void setBaseType(String baseType) {
            this.baseType = baseType;
        }

        public String getContentType() {
            return contentType;
        }

        public void setContentType(String contentType) {
            this.contentType = contentType;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public long getMsgTime() {
            return msgTime;
        }

        public void setMsgTime(long msgTime) {
            this.msgTime = msgTime;
        }
    }
}
