/*
 * Stand-in for the HtmlSpanner library, which no reachable package registry serves. It holds only
 * the call that Question makes and hands the HTML to android.text.Html.
 */
package net.nightwhistler.htmlspanner;

import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;

public class HtmlSpanner {

    public Spannable fromHtml(String html) {
        return new SpannableString(Html.fromHtml(html));
    }
}
