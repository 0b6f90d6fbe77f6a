/*
 * Turns an HTML fragment into a full page for a web view through four string passes run in order
 * by toHtml. The passes wrap the fragment in a styled body (optionally right-to-left with
 * automatic direction), prefix a device-width viewport tag, and wrap every table in a
 * sideways-scrolling container with left and right arrow buttons plus the script that drives them.
 * The last pass tags every image with handlers that count toward a console message once all images
 * are done. The passes share the literal text </body> as an anchor, and every edit is a regex or
 * literal string replacement, not HTML parsing.
 */
package com.brivitra.patientengagement.core.utilities;

import android.content.Context;

import com.brivitra.patientengagement.core.R;

public final class HtmlUtil {

    private static String wrapBody(String html, boolean expandAuto) {
        String header;
        if (expandAuto) {
            // For right-to-left display, inline ltr directions become auto, every span gets
            // dir=auto, and explicit left alignment is removed, so each run of text takes its
            // direction from its own content under the rtl body.
            html = html.replaceAll("direction: ltr", "direction: auto").replaceAll("<span", "<span dir=\"auto\"").replaceAll("text-align: left;", "");
            header = "<body dir=\"rtl\" style=\"margin:0;padding:0;overflow-wrap:break-word\">";
        } else {
            header = "<body style=\"margin:0;padding:0;overflow-wrap:break-word\">";
        }
        String footer = "</body>";
        return header + html + footer;
    }

    private static String appendImageLoadScript(String html) {
        // The counter script waits until imageLoaded has run once per image. The onload and
        // onerror attributes both call it, so a broken image still counts, and with no images the
        // message is logged immediately. It sits at the end of the body so document.images already
        // holds every parsed image when len is read.
        String imageLoadScript = "<script>" +
                "var len = document.images.length, counter = 0;" +
                "if (len === 0) { console.log('imagesFinishedLoadingMessage'); }" +
                "function imageLoaded() {" +
                    "counter++;" +
                    "if (counter === len) {" +
                        "console.log('imagesFinishedLoadingMessage'); " +
                    "} " +
                "}" +
                "</script>";

        // Every </body> occurrence gets the script; if there is none, the script is appended at
        // the end.
        if (html.contains("</body>")) {
            html = html.replaceAll("</body>", imageLoadScript + "</body>");
        } else {
            html += imageLoadScript;
        }

        return html;
    }

    private static String wrapViewport(String html) {
        // Prefixes the viewport tag so the layout width follows the device width, with the closing
        // </meta> placed after the content.
        String header = "<meta name=\"viewport\" content=\"width=device-width\">";
        String footer = "</meta>";

        return header + html + footer;
    }

    private static String buildScrollableHtml(Context context, String html) {
        String containerDivClassName = "containerDiv";
        String scrollableDivClassName = "scrollableDiv";
        String leftArrowContainerClassName = "leftArrowContainer";
        String rightArrowContainerClassName = "rightArrowContainer";
        String leftArrowIconClassName = "leftArrowIcon";
        String rightArrowIconClassName = "rightArrowIcon";
        String leftArrowButtonClassName = "leftArrowButtonClassName";
        String rightArrowButtonClassName = "rightArrowButtonClassName";

        // Arrow strips are 25 pixels wide and half-transparent black, and the transparent buttons
        // placed over them share that width, so a tap anywhere on a strip scrolls.
        String arrowContainerWidth = "25px";
        String arrowContainerBackgroundColor = "rgba(0,0,0,0.3)";

        // Each arrow press moves the table 40 pixels over 100 milliseconds. scrollTo in the script
        // steps every 20 ms, so this takes five steps. At t=100, easeInOutQuad gives t/(d/2)=2,
        // then t=1, and returns start plus change, so the last step lands exactly on the target.
        String scrollSpeed = "40";
        String scrollDuration = "100";

        String leftArrowContainerStyle = "position:absolute;" +
                "display:flex;" +
                "align-items:center;" +
                "justify-content:center;" +
                "top:0;" +
                "bottom:0;" +
                "left:0;" +
                "width:" + arrowContainerWidth + ";" +
                "background-color:" + arrowContainerBackgroundColor;

        String rightArrowContainerStyle = "position:absolute;" +
                "display:flex;" +
                "align-items:center;" +
                "justify-content:center;" +
                "top:0;" +
                "bottom:0;" +
                "right:0;" +
                "width:" + arrowContainerWidth + ";" +
                "background-color:" + arrowContainerBackgroundColor;

        String leftArrowButtonStyle = "position:absolute;" +
                "top:0;" +
                "bottom:0;" +
                "left:0;" +
                "width:" + arrowContainerWidth + ";" +
                "background-color:transparent;" +
                "border:none;" +
                "outline:none";

        String rightArrowButtonStyle = "position:absolute;" +
                "top:0;" +
                "bottom:0;" +
                "right:0;" +
                "width:" + arrowContainerWidth + ";" +
                "background-color:transparent;" +
                "border:none;" +
                "outline:none;";

        // DivScrolled runs as the onscroll handler with this bound to the scrollable div, and its
        // parent is the container built below, which holds the first matching arrow container and
        // button of each class. amountNotScrolled is what remains to the right: with scrollWidth
        // 500, clientWidth 300 and scrollLeft 0 it is 200, so only the right arrow shows. At
        // scrollLeft 200 it is 0 and only the left arrow shows, and a table that fits hides both.
        String onDivScrolledFunction = "function DivScrolled() {" +
                "var newScrollLeft = this.scrollLeft, width = this.clientWidth, scrollWidth = this.scrollWidth;" +
                "var amountNotScrolled = scrollWidth - newScrollLeft - width;" +
                "var leftContainerDiv = this.parentElement.getElementsByClassName('" + leftArrowContainerClassName + "')[0];" +
                "var rightContainerDiv = this.parentElement.getElementsByClassName('" + rightArrowContainerClassName + "')[0];" +
                "var leftButton = this.parentElement.getElementsByClassName('" + leftArrowButtonClassName + "')[0];" +
                "var rightButton = this.parentElement.getElementsByClassName('" + rightArrowButtonClassName + "')[0];" +
                "if (amountNotScrolled != 0 && newScrollLeft != 0) {" +
                    "leftContainerDiv.style.visibility = 'visible';" +
                    "rightContainerDiv.style.visibility = 'visible';" +
                    "leftButton.disabled = false;" +
                    "rightButton.disabled = false;" +
                "}" +
                "else if (amountNotScrolled != 0) {" +
                    "leftContainerDiv.style.visibility = 'hidden';" +
                    "rightContainerDiv.style.visibility = 'visible';" +
                    "leftButton.disabled = true;" +
                    "rightButton.disabled = false;" +
                "}" +
                "else if (newScrollLeft != 0) {" +
                    "leftContainerDiv.style.visibility = 'visible';" +
                    "rightContainerDiv.style.visibility = 'hidden';" +
                    "leftButton.disabled = false;" +
                    "rightButton.disabled = true;" +
                "}" +
                "else {" +
                    "leftContainerDiv.style.visibility = 'hidden';" +
                    "rightContainerDiv.style.visibility = 'hidden';" +
                    "leftButton.disabled = true;" +
                    "rightButton.disabled = true;" +
                "}" +
                "}";

        // The buttons sit beside the scrollable div inside the container, so button.parentElement
        // is the element that leads to the div to scroll.
        String rightButtonPressedFunction = "function RightButtonPressed(button) {" +
                "var scrollableDiv = button.parentElement.getElementsByClassName('" + scrollableDivClassName + "')[0];" +
                "scrollTo(scrollableDiv, scrollableDiv.scrollLeft + " + scrollSpeed + ", " + scrollDuration + ");" +
                "}";

        String leftButtonPressedFunction = "function LeftButtonPressed(button) {" +
                "var scrollableDiv = button.parentElement.getElementsByClassName('" + scrollableDivClassName + "')[0];" +
                "scrollTo(scrollableDiv, scrollableDiv.scrollLeft - " + scrollSpeed + ", " + scrollDuration + ");" +
                "}";

        // PageLoaded runs on window load. It attaches DivScrolled to each scrollable div and calls
        // it once, so the arrows start in the correct state before any scrolling, and it gives
        // every image the localized alt text. That text has its backslashes doubled before its
        // single quotes are escaped, making it a valid single-quoted JavaScript literal (can't
        // becomes can\'t); reversing the order would double the backslash added for the quote.
        String scriptTag = "<script>" +
                "window.onload = PageLoaded;" +
                "function PageLoaded() {" +
                    "var scrollableDivs = document.getElementsByClassName(\"" + scrollableDivClassName + "\"); " +
                    "for (var i=0; i<scrollableDivs.length; i++) {" +
                        "scrollableDivs[i].onscroll = DivScrolled;" +
                        "scrollableDivs[i].onscroll();" +
                    "}" +
                    "var images = document.getElementsByTagName('img');" +
                    "for (var i=0; i<images.length; i++) {" +
                        "images[i].alt = '" + context.getString(R.string.wp_core_imagecouldnotberetrieved).replace("\\", "\\\\").replace("'", "\\'") + "';" +
                    "}" +
                "} " +
                onDivScrolledFunction +
                rightButtonPressedFunction +
                leftButtonPressedFunction +
                "function scrollTo(element, to, duration) {" +
                    "var start = element.scrollLeft," +
                    "change = to - start," +
                    "currentTime = 0," +
                    "increment = 20;" +
                    "var animateScroll = function(){" +
                        "currentTime += increment;" +
                        "var val = Math.easeInOutQuad(currentTime, start, change, duration);" +
                        "element.scrollLeft = val;" +
                        "if(currentTime < duration) {" +
                            "setTimeout(animateScroll, increment);" +
                        "}" +
                    "};" +
                    "animateScroll();" +
                "}" +
                "Math.easeInOutQuad = function (t, b, c, d) {" +
                    "t /= d/2;" +
                    "if (t < 1) return c/2*t*t + b;" +
                    "t--;" +
                    "return -c/2 * (t*(t-2) - 1) + b;" +
                "};" +
        "</script>";

        // The lookahead matches <table only when followed by whitespace or >, so a tag such as
        // <tablefoo is left alone. Each table is wrapped in a relatively positioned container and
        // a div that scrolls sideways without wrapping text.
        html = html.replaceAll("<table(?=[\\s>])", "<div class=\"" + containerDivClassName + "\" style=\"" + "position:relative" + "\"><div class=\"" + scrollableDivClassName + "\"" + " style=\"" + "overflow-x:scroll;white-space:nowrap" + "\"><table");
        // After each table, the scrollable div closes, the arrow strips and their buttons are
        // added as siblings, and the container closes. The icons are bordered squares rotated 135
        // and -45 degrees to form left and right chevrons. Opening and closing tags are replaced
        // independently, so the inserted markup balances only when the input's table tags do.
        html = html.replaceAll("</table>", "</table></div><div class=\"" + leftArrowContainerClassName + "\"" + " style=\"" + leftArrowContainerStyle + "\"><i class=\"" + leftArrowIconClassName + "\" style=\"border:solid black;border-width:0 3px 3px 0;padding:3px;transform:rotate(135deg);border-color:white\"></i></div><button onclick='LeftButtonPressed(this)' class=\"" + leftArrowButtonClassName + "\" style=\"" + leftArrowButtonStyle + "\"></button><div class=\"" + rightArrowContainerClassName + "\"" + " style=\"" + rightArrowContainerStyle + "\"><i class=\"" + rightArrowIconClassName + "\" style=\"border:solid black;border-width:0 3px 3px 0;padding:3px;transform:rotate(-45deg);border-color:white\"></i></div><button onclick='RightButtonPressed(this)' class=\"" + rightArrowButtonClassName + "\" style=\"" + rightArrowButtonStyle + "\"></button></div>");
        // Literal replace rather than replaceAll, so a $ or backslash in the localized alt text
        // inside the script is never read as a group reference.
        html = html.replace("</body>", scriptTag + "</body>");

        return html;
    }

    public static String toHtml(Context context, String html, boolean expandAuto) {
        // wrapBody supplies the </body> that later passes insert their scripts before, so it must
        // run first. The scroll script then ends up ahead of the image-count script.
        html = wrapBody(html, expandAuto);
        html = wrapViewport(html);
        html = buildScrollableHtml(context, html);
        html = addImageOnloadHandlers(html);
        return html;
    }

    private static String addImageOnloadHandlers(String html) {
        // Only image tags written as <img followed by a space are matched, and the handler
        // attributes are placed first inside the tag.
        html = html.replaceAll("<img ", "<img onload=\"imageLoaded()\" onerror=\"imageLoaded()\" ");
        html = appendImageLoadScript(html);
        return html;
    }
}
