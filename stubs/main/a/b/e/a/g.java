package a.b.e.a;

/** Stand-in for the support library's text helper: e(text) is true when the text is non-empty. */
public final class g {
    public static boolean e(String text) {
        return text != null && !text.isEmpty();
    }
}
