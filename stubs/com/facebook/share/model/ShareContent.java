/* Stand-in for the Facebook SDK's ShareContent (outside code, not served by any registry): base of what ShareDialog shows. */
package com.facebook.share.model;

public abstract class ShareContent {
}
