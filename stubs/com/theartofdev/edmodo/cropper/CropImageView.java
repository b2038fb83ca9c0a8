// Stand-in for the image cropper library's CropImageView (not served as a jar): only the option
// enums the callers pass to CropImage's builder.
package com.theartofdev.edmodo.cropper;

public class CropImageView {

    /**
     * Only ON here; the library's enum also has OFF and ON_TOUCH.
     */
    public enum Guidelines { ON }

    public enum CropShape { RECTANGLE, OVAL }
}
