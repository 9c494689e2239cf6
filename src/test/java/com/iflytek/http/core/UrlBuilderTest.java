/*
 * Checks that UrlBuilder joins base URL, path and endpoint with slashes and percent-escapes each
 * query value, so that & and spaces inside a value cannot split it.
 */
package com.iflytek.http.core;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UrlBuilderTest {

    @Test
    public void joinsBasePathEndpointAndQueryWithChineseInGbk() {
        String url = new UrlBuilder().setBaseUrl("http://host/api").setPath("c").setEndpoint("tag_list")
                .addParam("name", "配音").build();
        // Two characters come out as four escaped bytes, two per character, where UTF-8 would give
        // six.
        assertEquals("http://host/api/c/tag_list?name=%C5%E4%D2%F4", url);
    }

    @Test
    public void valueWithAmpersandAndSpaceStaysOneParameter() {
        String url = new UrlBuilder().setBaseUrl("http://host/api").setEndpoint("tag_list")
                .addParam("data", "{\"name\":\"a&b c\"}").build();
        assertEquals("http://host/api/tag_list?data=%7B%22name%22%3A%22a%26b%20c%22%7D", url);
    }
}
