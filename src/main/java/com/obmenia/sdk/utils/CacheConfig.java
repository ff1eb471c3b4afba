/*
 * Value object read by BucketStore. The builder collects the dir, file name and content, and build
 * copies them into final fields, so later builder changes don't touch configs already built. Unset
 * fields stay null; BucketStore then uses the context's cache directory for a null dir and writes
 * "" for null content.
 */
package com.obmenia.sdk.utils;

/**
 * A one-file cache entry for BucketStore: directory, file name and the text to write.
 */
public class CacheConfig {
    private final String cacheDir;
    private final String fileName;
    private final String content;

    private CacheConfig(CacheConfigBuilder builder) {
        this.cacheDir = builder.cacheDir;
        this.fileName = builder.fileName;
        this.content = builder.content;
    }

    public String getCacheDir() {
        return cacheDir;
    }

    public String getFileName() {
        return fileName;
    }

    public String getContent() {
        return content;
    }

    public static class CacheConfigBuilder {
        private String cacheDir;
        private String fileName;
        private String content;

        public CacheConfigBuilder setCacheDir(String cacheDir) {
            this.cacheDir = cacheDir;
            return this;
        }

        public CacheConfigBuilder setFileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        public CacheConfigBuilder setContent(String content) {
            this.content = content;
            return this;
        }

        /**
         * Each call makes a new config, so one builder can produce several configs that differ
         * only in content.
         */
        public CacheConfig build() {
            return new CacheConfig(this);
        }
    }
}
