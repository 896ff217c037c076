package net.zaltatro.uuwifi.bean;

import java.util.Arrays;

/**
 * Device's file_list.json, parsed by Gson: file_num entries in files.
 */
public class DeviceLogFileBean {

    /**
     * There are no setters. Gson fills file_num and files by field name, so the names must stay
     * the same as the JSON keys.
     */
    private int file_num;

    private LogFile[] files;

    public int getFile_num() {
        return file_num;
    }

    public LogFile[] getFiles() {
        return files;
    }

    @Override
    public String toString() {
        // Arrays.toString prints "null" when files is absent, rather than throwing.
        return "DeviceLogFileBean{file_num=" + file_num + ", files=" + Arrays.toString(files) + "}";
    }

    /**
     * One entry: type "dir" or "log"; mtime orders the files.
     */
    public static class LogFile {

        private String name;

        private String type;

        private long mtime;

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }

        public long getMtime() {
            return mtime;
        }

        @Override
        public String toString() {
            return name + "(" + type + "," + mtime + ")";
        }
    }
}
