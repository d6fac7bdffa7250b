/*
 * Parses one hand-written paged answer with the app's shared Gson instance and checks the
 * envelope, the page info and the first Match item. This checks in one pass that the numeric play
 * status and the epoch-millisecond play time both map onto the model.
 */
package vn.privanor.yosport.model.respone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.google.gson.reflect.TypeToken;

import org.junit.Test;

import java.util.ArrayList;

import vn.privanor.yosport.model.Match;
import vn.privanor.yosport.util.GsonUtils;

/**
 * A paged list answer read with the app's Gson: envelope, page info, and dates as epoch millis.
 */
public class ResponseDataTest {

    @Test
    public void pagedMatchListIsParsed() {
        // playStatus 1 is expected to equal DANG_DIEN_RA's value, and playTime 1420070400000 must
        // come back unchanged through Date.getTime.
        String json = "{\"status\":200,\"message\":\"OK\",\"content\":[{\"id\":7,\"homeTeam\":11,\"awayTeam\":12,"
                + "\"homeTeamName\":\"A\",\"homeTeamScore\":2,\"playStatus\":1,\"playTime\":1420070400000}],"
                + "\"pageInfo\":{\"number\":0,\"totalElements\":13,\"totalPages\":2,\"last\":false}}";
        // The anonymous TypeToken subclass keeps the full generic type at run time, so Gson builds
        // Match objects for content instead of plain maps.
        ResponseData<ArrayList<Match>> data = GsonUtils.getGson().fromJson(json,
                new TypeToken<ResponseData<ArrayList<Match>>>() {
                }.getType());

        assertEquals(200, data.getStatus());
        assertEquals("OK", data.getMessage());
        assertEquals(0, data.getPageInfo().getNumber());
        assertEquals(13L, data.getPageInfo().getTotalElements());
        assertEquals(2, data.getPageInfo().getTotalPages());
        assertFalse(data.getPageInfo().isLast());

        Match match = data.getContent().get(0);
        // getId is compared with a boxed Long, so the Object overload of assertEquals checks Long
        // equality.
        assertEquals(Long.valueOf(7), match.getId());
        assertEquals(11L, match.getHomeTeam());
        assertEquals(2, match.getHomeTeamScore());
        assertEquals(Match.PlayStatus.DANG_DIEN_RA.value(), match.getPlayStatus());
        assertEquals(1420070400000L, match.getPlayTime().getTime());
    }
}
