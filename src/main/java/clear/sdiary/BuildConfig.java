package clear.sdiary;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
