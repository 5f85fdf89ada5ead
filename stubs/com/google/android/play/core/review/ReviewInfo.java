// Stand-in for the store's in-app review, a store service that is not rebuilt.
package com.google.android.play.core.review;

public class ReviewInfo {
}
