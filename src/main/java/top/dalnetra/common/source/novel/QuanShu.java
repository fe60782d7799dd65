/*
 * Declares a deprecated source that does no scraping: search requests, content, info lists, the
 * rank map and rank lists all come back null, setInfoDetail leaves the info untouched and isValid
 * reports false. Only the source enum and the index URL carry real values, so nothing here fetches
 * or parses pages.
 */
package top.dalnetra.common.source.novel;

import java.util.List;
import java.util.Map;

import okhttp3.Request;

import top.dalnetra.common.en.NSourceEnum;
import top.dalnetra.common.model.Content;
import top.dalnetra.common.model.EntityInfo;
import top.dalnetra.common.model.novel.BaseNovelSource;

@Deprecated
public class QuanShu extends BaseNovelSource {

    @Override
    public NSourceEnum getNSourceEnum() {
        return NSourceEnum.QUAN_SHU;
    }

    @Override
    public Request getSearchRequest(String keyword) {
        //不支持
        return null;
    }

    @Override
    public List<Content> getContentList(String html, int chapterId, Map<String, Object> params) {
        return null;
    }

    @Override
    public String getIndex() {
        return "http://www.quanshuwang.com";
    }

    @Override
    public List<EntityInfo> getInfoList(String html) {
        return null;
    }

    @Override
    public boolean isValid() {
        return false;
    }

    @Override
    public void setInfoDetail(EntityInfo info, String html, Map<String, Object> params) {

    }

    @Override
    public Map<String, String> getRankMap() {
        return null;
    }

    @Override
    public List<EntityInfo> getRankInfoList(String html) {
        return null;
    }
}
