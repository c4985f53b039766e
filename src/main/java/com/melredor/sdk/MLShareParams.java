/*
 * A plain bean for a share's title, content and link. Fields stay null until set, with no checks.
 */
package com.melredor.sdk;

public class MLShareParams {
    private String title, content, url;

    public String getTitle() { return title; }
    public void setTitle(String v) { title = v; }
    public String getContent() { return content; }
    public void setContent(String v) { content = v; }
    public String getUrl() { return url; }
    public void setUrl(String v) { url = v; }
}
