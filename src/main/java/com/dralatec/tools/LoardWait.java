package com.dralatec.tools;

/** Only named as a field type (MyMonthProduct); nothing uses it. */
public class LoardWait {
}
