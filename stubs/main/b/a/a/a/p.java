package b.a.a.a;

import java.util.List;

/** Stand-in for the billing library's purchase listeners: a response code (0 OK) and purchases. */
public interface p {
    void a(int code, List<n> purchases);
}
