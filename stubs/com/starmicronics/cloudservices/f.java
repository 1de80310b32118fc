package com.starmicronics.cloudservices;

import android.os.Bundle;

/**
 * Stand-in for the Star SDK's obfuscated listener `f` in this package, which the dialog `d`
 * calls on a positive click with the dialog tag and a result bundle.
 */
interface f {

    void a(String tag, Bundle result);
}
