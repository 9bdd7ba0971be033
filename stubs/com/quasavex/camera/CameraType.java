// Stands in for the decoder SDK's camera facing enum (the SDK's own class is not available).
package com.quasavex.camera;

public enum CameraType {
    BackFacing,
    FrontFacing
}
