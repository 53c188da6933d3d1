package kd.bos.print.core.model.widget;

/**
 * Holds the one blank page used to pad the output; callers compare against it with ==.
 */
public enum PWPageEnum {

    INSTANCE;

    private final PWPage emptyPage = new PWPage();

    public PWPage getEmptyPage() {
        return emptyPage;
    }
}
