// Stand-in for the campaign SDK's id helper (outside SDK behind the app wall).
package com.bralavo.common.util;

import java.util.UUID;

public class IdUtil {

    public static UUID newUuid() {
        return UUID.randomUUID();
    }
}
