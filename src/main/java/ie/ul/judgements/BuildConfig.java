package ie.ul.judgements;

public final class BuildConfig {
    public static final String APPLICATION_ID = "ie.ul.judgements";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "normal";
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 108;
    public static final String VERSION_NAME = "7.23";
}
