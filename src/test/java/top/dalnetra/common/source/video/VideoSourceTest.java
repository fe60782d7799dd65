package top.dalnetra.common.source.video;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.Rule;
import org.junit.Test;

import top.dalnetra.common.Chain;
import top.dalnetra.common.model.ChapterInfo;
import top.dalnetra.common.model.Content;
import top.dalnetra.common.model.EntityInfo;
import top.dalnetra.common.model.video.BaseVideoSource;

/**
 * HuYaZY and JinYingZY read the same pages.
 */
public class VideoSourceTest {

    private static final String LIST = "<div class='xing_vb'><ul><li><a href='/v/1.html'>庚<em>[第12集]</em></a>"
            + "<span class='xing_vb7'>2024-01-02</span></li></ul></div>";

    @Rule
    public final MockWebServer server = new MockWebServer();

    private final List<BaseVideoSource> sources = Arrays.asList(new HuYaZY(), new JinYingZY());

    @Test
    public void searchAndRank() {
        for (BaseVideoSource source : sources) {
            EntityInfo info = source.getInfoList(LIST).get(0);
            assertEquals("庚", info.getTitle());
            assertEquals("第12集", info.getUpdateChapter());
            assertEquals(source.getIndex() + "/v/1.html", info.getDetailUrl());
            assertEquals("2024-01-02", source.getRankInfoList(LIST).get(0).getUpdateTime());
            assertEquals(source.getIndex() + "/index.php/vod/type/id/6/page/%d.html?ac=detail", source.getRankMap().get("日剧"));
        }
    }

    @Test
    public void detailGivesEpisodesInOrderAndStatus() {
        for (BaseVideoSource source : sources) {
            EntityInfo info = new EntityInfo();
            source.setInfoDetail(info, "<div class='vodBox'><img src='c.jpg'><h2>庚</h2><ul><li></li><li></li><li></li><li></li>"
                    + "<li></li><li></li><li></li><li><span>2024-01-02</span></li></ul></div><div class='vodinfobox'>类型：伦理片</div>"
                    + "<div id='play_2'><ul><li><a title='第2集' href='http://v/2.m3u8'></a></li>"
                    + "<li><a title='第1集' href='http://v/1.m3u8'></a></li></ul></div>", new HashMap<>());
            assertEquals("庚", info.getTitle());
            assertEquals("2024-01-02", info.getUpdateTime());
            assertEquals(2, info.getStatus());
            List<ChapterInfo> chapters = info.getChapterInfoList();
            assertEquals("第1集", chapters.get(0).getTitle());
            assertEquals("http://v/2.m3u8", chapters.get(1).getChapterUrl());
        }
    }

    @Test
    public void contentIsThePlayAddress() throws Exception {
        Chain.enqueue(server, "#EXTM3U", "#EXTM3U");
        for (BaseVideoSource source : sources) {
            String url = server.url("/v/1.m3u8").toString();
            Chain chain = Chain.load(source, source.getContentRequest(url), "content");
            List<Content> list = source.getContentList(chain.html, 1, chain.params);
            assertEquals(1, list.size());
            assertEquals(url, list.get(0).getUrl());
        }
    }
}
