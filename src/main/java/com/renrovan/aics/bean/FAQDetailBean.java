package com.renrovan.aics.bean;

/** One FAQ article from /faq/detail: its title and its HTML content. */
public class FAQDetailBean extends BaseBean {
    private String title;
    private String content;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Both fields stay null until set; unlike msg they have no empty default.
     */
    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
