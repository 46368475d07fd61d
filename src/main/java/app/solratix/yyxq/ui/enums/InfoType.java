/*
 * Ordinals 1 to 6 match the UPLOAD_ and TAKE_ codes in Constants.
 */
package app.solratix.yyxq.ui.enums;

public enum InfoType {
    ALL, TEXT, IMAGE, SOUND, VIDEO, TAKE_IMAGE, TAKE_VIDEO

}
