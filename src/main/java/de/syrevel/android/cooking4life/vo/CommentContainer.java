package de.syrevel.android.cooking4life.vo;

/**
 * Container for comments.
 */
public class CommentContainer {
}
