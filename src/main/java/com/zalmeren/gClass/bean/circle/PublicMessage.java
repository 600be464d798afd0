/*
 * The outer class has no state; its nested static Resource holds one originalUrl string, which is
 * null until set.
 */
package com.zalmeren.gClass.bean.circle;

public class PublicMessage {

    public static class Resource {
        private String originalUrl;

        public String getOriginalUrl() {
            return originalUrl;
        }

        public void setOriginalUrl(String originalUrl) {
            this.originalUrl = originalUrl;
        }
    }
}
