package ru.branora.a;

// Value decoder of the control socket: returns the text it is given, unchanged.
public class e {

    public String a(String text) {
        return text;
    }
}
