/*
 * Checks the JavaScript calls sent to the data-values page for the starting triangle. The page is
 * cleared first, then gets a title row and a value row for each angle, length, bearing and
 * coordinate; intersection rows come only after the intersect button.
 */
package org.dradenor.common.triangle;

import java.util.List;

import org.junit.Test;

import tri.angles.triangles.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class DataValuesTest extends TriangleScreen {

    private static String add(String content, String div, int index) {
        // The index is quoted like the other arguments, so it reaches the page as a string.
        return "javascript:addHtmlForElement(\"" + content + "\", \"" + div + "\", \"" + index + "\")";
    }

    @Test
    public void thePageListsEveryValue() {
        pageLoads();
        click(R.id.data_values_button);
        List<String> calls = pageCalls();
        assertEquals("javascript:clearAll()", calls.get(0));
        assertTrue(calls.contains(add("A", "title1", 0)));
        assertTrue(calls.contains(add("60", "value1", 3)));
        assertTrue(calls.contains(add("B m", "title2", 0)));
        assertTrue(calls.contains(add("50", "value2", 3)));
        assertTrue(calls.contains(add("C WCB", "title3", 0)));
        // Bearings reach the page HTML-escaped, with &deg; and &quot; for the degree sign and the
        // seconds mark, and with three decimals of seconds.
        assertTrue(calls.contains(add("90&deg;00'00.000&quot;", "value3", 3)));
        assertTrue(calls.contains(add("143.30127", "value1", 3)));
        assertTrue(calls.contains("javascript:hardruleIntersect(\"false\")"));
        assertTrue(calls.stream().noneMatch(call -> call.contains("ititle")));
    }

    @Test
    public void theIntersectionRowsFollowTheVertices() {
        pageLoads();
        click(R.id.intersect_button);
        List<String> calls = pageCalls();
        assertTrue(calls.contains(add("i E ", "ititle", 0)));
        assertTrue(calls.contains(add("525.000", "ivalue", 3)));
        assertTrue(calls.contains(add("A i WCB ", "ititle", 0)));
        assertTrue(calls.contains(add("120&deg;00'00.000&quot;", "ivalue", 3)));
        assertTrue(calls.contains(add("C i m ", "ititle", 0)));
        // 43.301 is 50·sin 60°, the height of the starting equilateral triangle with sides of 50.
        assertTrue(calls.contains(add("43.301", "ivalue", 3)));
        assertTrue(calls.contains("javascript:hardruleIntersect(\"true\")"));
    }
}
