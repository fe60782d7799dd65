/*
 * Declares a deprecated source with no working behaviour: getSearchRequest, getContentList,
 * getInfoList, getRankMap and getRankInfoList return null, setInfoDetail does nothing and isValid
 * returns false. The enum constant and the index URL are the only values it supplies to the rest
 * of the program.
 */
package top.dalnetra.common.source.novel;

import java.util.List;
import java.util.Map;

import okhttp3.Request;

import top.dalnetra.common.en.NSourceEnum;
import top.dalnetra.common.model.Content;
import top.dalnetra.common.model.EntityInfo;
import top.dalnetra.common.model.novel.BaseNovelSource;

//失效
@Deprecated
public class QuanXiaoShuo extends BaseNovelSource {

    @Override
    public NSourceEnum getNSourceEnum() {
        return NSourceEnum.QUAN_XIAO_SHUO;
    }

    @Override
    public Request getSearchRequest(String keyword) {
        //不支持搜索
        return null;
    }

    @Override
    public List<Content> getContentList(String html, int chapterId, Map<String, Object> params) {
        return null;
    }

    @Override
    public String getIndex() {
        return "https://qxs.la";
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
