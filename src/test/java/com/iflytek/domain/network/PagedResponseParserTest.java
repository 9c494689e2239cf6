/*
 * Builds a server envelope whose body field holds the paged list JSON as a string, parses it with
 * the user works list parser, and checks the row, the page keys and hasMore.
 */
package com.iflytek.domain.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.iflytek.uvoice.http.parser.user.UserWorksListParser;
import com.iflytek.uvoice.http.result.user.Qry_user_works_listResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PagedResponseParserTest {

    @Test
    public void pagedListReadsItsRowsAndPageKeys() throws Exception {
        String body = "{\"userWorksList\":[{\"id\":\"7\",\"works_name\":\"a\"}],"
                + "\"page_number\":\"1\",\"next_page_number\":2,\"previous_page_number\":0,"
                + "\"last_page_number\":\"4\",\"page_size\":1,\"total_count\":\"5\"}";
        // toJSONString quotes and escapes the inner JSON, so the body arrives as a string value,
        // not as an object.
        String envelope = "{\"status\":\"0\",\"message\":\"ok\",\"body\":" + com.alibaba.fastjson.JSON.toJSONString(body) + "}";
        Qry_user_works_listResult result = (Qry_user_works_listResult) new UserWorksListParser().parse(envelope);
        assertTrue(result.requestSuccess());
        assertEquals("7", result.userWorksList.get(0).id);
        // page_number, last_page_number and total_count are sent as strings yet come back as
        // numbers.
        assertEquals(1, result.page_number);
        assertEquals(2, result.next_page_number);
        assertEquals(4, result.last_page_number);
        assertEquals(5, result.total_count);
        // hasMore is expected true here, on page 1 of a last page of 4.
        assertTrue(result.hasMore());
    }
}
