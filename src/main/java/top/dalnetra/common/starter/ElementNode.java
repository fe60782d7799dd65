package top.dalnetra.common.starter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

import java.util.ArrayList;
import java.util.List;

/**
 * One node of a page: an HTML element (jsoup) or a JSON object (fastjson). Text that starts with
 * "{" or "[" is read as JSON, anything else as HTML. The css methods read the first element that
 * matches, this one included, and give null when none does; an empty css means this element.
 */
public class ElementNode {

    private Element element;

    private JSONObject json;

    private JSONArray jsonArray;

    public ElementNode(String html) {
        String text = html == null ? "" : html.trim();
        if (text.startsWith("{") || text.startsWith("[")) {
            try {
                Object object = JSON.parse(text);
                if (object instanceof JSONObject) {
                    json = (JSONObject) object;
                    return;
                } else if (object instanceof JSONArray) {
                    jsonArray = (JSONArray) object;
                    return;
                }
            } catch (Exception ignored) {
            }
        }
        element = Jsoup.parse(text);
    }

    public ElementNode(Element element) {
        this.element = element;
    }

    public ElementNode(JSONObject json) {
        this.json = json;
    }

    public void init(Element element) {
        this.element = element;
    }

    private Element first(String css) {
        if (element == null) {
            return null;
        }
        return css == null || css.isEmpty() ? element : element.selectFirst(css);
    }

    public String ownText(String css) {
        Element e = first(css);
        return e == null ? null : e.ownText();
    }

    public String text(String css) {
        Element e = first(css);
        return e == null ? null : e.text();
    }

    public String html(String css) {
        Element e = first(css);
        return e == null ? null : e.html();
    }

    /**
     * The html of the whole node.
     */
    public String getHtml() {
        if (element != null) {
            return element.outerHtml();
        }
        return json != null ? json.toJSONString() : jsonArray.toJSONString();
    }

    public String attr(String css, String attr) {
        Element e = first(css);
        return e == null ? null : e.attr(attr);
    }

    public String href(String css) {
        return attr(css, "href");
    }

    public String src(String css) {
        return attr(css, "src");
    }

    public String title(String css) {
        return attr(css, "title");
    }

    /**
     * Removes the matching elements from this node.
     */
    public ElementNode remove(String css) {
        if (element != null) {
            element.select(css).remove();
        }
        return this;
    }

    public Iterable<Element> getElements(String css) {
        return element == null ? new ArrayList<>() : element.select(css);
    }

    public String getString(String key) {
        return json == null ? null : json.getString(key);
    }

    public JSONArray getJSONArray(String key) {
        return json == null ? null : json.getJSONArray(key);
    }

    /**
     * HTML: the elements that match the css. JSON: the object under the key, or each object of
     * the array under it; a JSON array node gives its own objects.
     */
    public List<ElementNode> getNodeList(String query) {
        List<ElementNode> list = new ArrayList<>();
        if (element != null) {
            for (Element e : element.select(query)) {
                list.add(new ElementNode(e));
            }
            return list;
        }
        Object value = json != null ? json.get(query) : jsonArray;
        if (value instanceof JSONObject) {
            list.add(new ElementNode((JSONObject) value));
        } else if (value instanceof JSONArray) {
            for (Object o : (JSONArray) value) {
                if (o instanceof JSONObject) {
                    list.add(new ElementNode((JSONObject) o));
                }
            }
        }
        return list;
    }

    /**
     * Follows the queries one after another: each one is read in every node the one before gave.
     */
    public List<ElementNode> getNodeList(String[] queries) {
        List<ElementNode> list = new ArrayList<>();
        list.add(this);
        for (String query : queries) {
            List<ElementNode> next = new ArrayList<>();
            for (ElementNode node : list) {
                next.addAll(node.getNodeList(query));
            }
            list = next;
        }
        return list;
    }
}
