/*
 * Wraps an HTML fragment in a full page, with the app's font CSS and an optional extra style in
 * one style block. The Builder reads fonts/font.css from assets when it is created, so it needs a
 * Context. Content and style are set through chained calls, and any part left null is left out of
 * the page.
 */
package pl.wm.mobilneapi.ui.helpers;

import android.content.Context;

import pl.wm.mobilneapi.util.FileHelpers;

public class MWebHelper {
    private String content;
    private String style;
    private String font;

    private MWebHelper(String content, String style, String font) {
        this.content = content;
        this.style = style;
        this.font = font;
    }

    public String getHtml() {
        final StringBuilder html = new StringBuilder();
        html
                .append("<html>")
                .append("<head>")
                .append("<style type=\"text/css\">");
        // Font rules are written before the custom style, so a style rule of equal specificity
        // overrides them.
        if(font != null) {
            html.append(font);
        }
        if (style != null) {
            html.append(style);
        }
        html
                .append("</style>")
                .append("</head>")

                .append("<body class=\"android-html\">")
                .append("<div style=\"overflow:hidden\">");

        if (content != null) {
            html.append(content);
        }
        html
                .append("</div>")
                .append("</body>")
                .append("</html>");

        return html.toString();
    }

    public static class Builder {
        private String content;
        private String style;
        private String font;

        public Builder(Context context) {
            font = FileHelpers.readAsset(context.getAssets(), "fonts/font.css");
        }

        public Builder addContent(String content) {
            this.content = content;
            return this;
        }

        public Builder addStyle(String style) {
            this.style = style;
            return this;
        }

        public MWebHelper build() {
            return new MWebHelper(content, style, font);
        }
    }
}
