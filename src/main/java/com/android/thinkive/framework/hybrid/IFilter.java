package com.android.thinkive.framework.hybrid;

/** Maps an H5 url to the local file to load (null = keep the url). */
public interface IFilter {
    String filter(String url);
}
