// Stands in for the decoder SDK's focus mode enum.
package com.quasavex.camera;

public enum Focus {
    Focus_Auto,
    Focus_Fix,
    Focus_Far
}
