/*
 * Describes the outcome of a file upload: an int failure value and a DataBean that sorts the
 * returned files into audio, image, video and other lists. Every list holds FileBean entries, and
 * each entry pairs a URL string with a size held in a long. Neither data nor any of the lists is
 * filled in by default, so a reader must handle null at each level.
 */
package com.zalmeren.gClass.bean;

import java.util.List;

public class UploadFileResult {
    private DataBean data;
    private int failure;

    public static class DataBean {
        private List<FileBean> audios;
        private List<FileBean> images;
        private List<FileBean> videos;
        private List<FileBean> others;

        /**
         * All four lists share this one entry type, so every media kind is described the same way.
         */
        public static class FileBean {
            private String oUrl;
            /**
             * fileSize is a long, so sizes above the int limit of 2,147,483,647 bytes still fit.
             */
            private long fileSize;

            public String getoUrl() {
                return oUrl;
            }

            public void setOUrl(String oUrl) {
                this.oUrl = oUrl;
            }

            public long getFileSize() {
                return fileSize;
            }

            public void setFileSize(long fileSize) {
                this.fileSize = fileSize;
            }
        }

        public List<FileBean> getAudios() {
            return audios;
        }

        public void setAudios(List<FileBean> audios) {
            this.audios = audios;
        }

        public List<FileBean> getImages() {
            return images;
        }

        public void setImages(List<FileBean> images) {
            this.images = images;
        }

        public List<FileBean> getVideos() {
            return videos;
        }

        public void setVideos(List<FileBean> videos) {
            this.videos = videos;
        }

        public List<FileBean> getOthers() {
            return others;
        }

        public void setOthers(List<FileBean> others) {
            this.others = others;
        }
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public int getFailure() {
        return failure;
    }

    public void setFailure(int failure) {
        this.failure = failure;
    }
}
