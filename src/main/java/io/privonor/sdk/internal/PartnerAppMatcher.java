package io.privonor.sdk.internal;

import java.util.regex.Pattern;

/** A campaign reached through a click of the SDK: its click id is a UUID. */
final class PartnerAppMatcher {
    private static final Pattern UUID = Pattern.compile("[0-9a-fA-F]{8}(-[0-9a-fA-F]{4}){3}-[0-9a-fA-F]{12}");

    private PartnerAppMatcher() {
    }

    static boolean matches(String clickUuid) {
        return clickUuid != null && UUID.matcher(clickUuid).matches();
    }
}
