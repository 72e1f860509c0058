package b.c.a.a;

import a.b.h.a.m;

/** The app's base screen, on the support library's activity. */
public class BaseActivity extends m {
}
