package com.android.thinkive.framework.config.parse;

/** A parser of one of the framework's config XMLs. */
public interface IParse {
    void parseXml(String fileName);

    void release();
}
