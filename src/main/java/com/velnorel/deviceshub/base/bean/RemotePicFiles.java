/*
 * Holds a list of remote picture entries, each carrying a name, a capture time and two path
 * strings that stay null until assigned.
 */
package com.velnorel.deviceshub.base.bean;

import java.util.ArrayList;
import java.util.List;

public class RemotePicFiles {

    /**
     * Starts as an empty list, so the getter returns non-null unless the setter is later given
     * null.
     */
    private List<RemotePicFilesBean> remote_pic_files = new ArrayList<>();

    public List<RemotePicFilesBean> getRemote_pic_files() {
        return remote_pic_files;
    }

    public void setRemote_pic_files(List<RemotePicFilesBean> remote_pic_files) {
        this.remote_pic_files = remote_pic_files;
    }

    /**
     * Static nested class, so entries are created without an enclosing RemotePicFiles instance.
     */
    public static class RemotePicFilesBean {
        private String pic_name;
        private String capture_time;
        /**
         * Both paths begin null, letting callers tell unset paths apart from assigned ones.
         */
        private String thumbPath = null, webPath = null;

        public String getPic_name() {
            return pic_name;
        }

        public void setPic_name(String pic_name) {
            this.pic_name = pic_name;
        }

        public String getCapture_time() {
            return capture_time;
        }

        public void setCapture_time(String capture_time) {
            this.capture_time = capture_time;
        }

        public String getThumbPath() {
            return thumbPath;
        }

        public void setThumbPath(String thumbPath) {
            this.thumbPath = thumbPath;
        }

        public String getWebPath() {
            return webPath;
        }

        public void setWebPath(String webPath) {
            this.webPath = webPath;
        }
    }
}
