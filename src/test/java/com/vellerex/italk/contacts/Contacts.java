package com.vellerex.italk.contacts;

/** The data file's users that the contacts tests use. */
final class Contacts {
    static final String ALICE_IMEI = "356938035643801";

    private Contacts() {
    }
}
