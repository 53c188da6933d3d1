package kd.bos.print.core.model.designer.common;

/**
 * Hyperlink settings of a text: a fixed URL, or a link field read from a data set.
 * The getter of the link field is spelled getLinkFiled, as all implementers spell it.
 */
public interface IAnchorSupport {

    boolean isAnchor();

    void setAnchor(boolean anchor);

    String getLinkUrl();

    void setLinkUrl(String linkUrl);

    String getLinkFiled();

    void setLinkField(String linkField);

    String getLinkDs();

    void setLinkDs(String linkDs);

    String getLinkDsType();

    void setLinkDsType(String linkDsType);
}
