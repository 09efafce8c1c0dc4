/*
 * Carries the help home's three sections together with the success, message and error code fields
 * inherited from BaseBean. This class does no parsing and only holds what the setters give it.
 * ImportantAttentionBean and HelpCenterBean each build their own part from a JSON object through
 * their own parseJson, and each section is set on its own.
 */
package com.renrovan.aics.bean;

/** The help home from /faq/homepage; each section is null when the page has none. */
public class HomeData extends BaseBean {
    private SelfServiceBean selfServiceBean;
    private ImportantAttentionBean importantAttentionBean;
    private HelpCenterBean helpCenterBean;

    public SelfServiceBean getSelfServiceBean() {
        return selfServiceBean;
    }

    public void setSelfServiceBean(SelfServiceBean selfServiceBean) {
        this.selfServiceBean = selfServiceBean;
    }

    public ImportantAttentionBean getImportantAttentionBean() {
        return importantAttentionBean;
    }

    public void setImportantAttentionBean(ImportantAttentionBean importantAttentionBean) {
        this.importantAttentionBean = importantAttentionBean;
    }

    public HelpCenterBean getHelpCenterBean() {
        return helpCenterBean;
    }

    public void setHelpCenterBean(HelpCenterBean helpCenterBean) {
        this.helpCenterBean = helpCenterBean;
    }
}
