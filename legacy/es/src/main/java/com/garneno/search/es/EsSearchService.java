/*
 * Runs Elasticsearch searches and keeps versioned query templates as documents in an index. search
 * applies the DTO's bool query to its prebuilt source, sends it through the injected high-level
 * client, turns each hit into a map with score, id and highlight fragments, then appends one map
 * of parsed aggregations. Templates are documents with name, content, isDelete and version:
 * addTemplate looks up the highest version through a max aggregation before creating name_version,
 * deleteTemplate flags one version through update-by-query, and getQueryTemplate returns the
 * newest unflagged content. searchTemplate sends raw JSON through a low-level client built for
 * each call from the configured nodes.
 */
package com.garneno.search.es;

import com.alibaba.cola.exception.BizException;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garneno.search.config.ElasticsearchProperties;
import com.garneno.search.domain.handler.dsl.dto.DomainQueryDTO;
import com.garneno.search.enums.ResponseCode;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.http.HttpHost;
import org.apache.http.util.EntityUtils;
import org.elasticsearch.action.DocWriteResponse;
import org.elasticsearch.action.index.IndexRequest;
import org.elasticsearch.action.index.IndexResponse;
import org.elasticsearch.action.search.SearchRequest;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.action.support.WriteRequest;
import org.elasticsearch.client.Node;
import org.elasticsearch.client.Request;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.client.Response;
import org.elasticsearch.client.RestClient;
import org.elasticsearch.client.RestHighLevelClient;
import org.elasticsearch.common.text.Text;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.index.reindex.UpdateByQueryRequest;
import org.elasticsearch.script.Script;
import org.elasticsearch.script.ScriptType;
import org.elasticsearch.search.SearchHit;
import org.elasticsearch.search.aggregations.Aggregation;
import org.elasticsearch.search.aggregations.AggregationBuilders;
import org.elasticsearch.search.aggregations.bucket.terms.ParsedStringTerms;
import org.elasticsearch.search.aggregations.bucket.terms.Terms;
import org.elasticsearch.search.aggregations.metrics.ParsedAvg;
import org.elasticsearch.search.aggregations.metrics.ParsedMax;
import org.elasticsearch.search.aggregations.metrics.ParsedMin;
import org.elasticsearch.search.aggregations.metrics.ParsedSum;
import org.elasticsearch.search.builder.SearchSourceBuilder;
import org.elasticsearch.search.fetch.subphase.highlight.HighlightField;
import org.elasticsearch.search.sort.SortOrder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

@Service
@EnableConfigurationProperties({ElasticsearchProperties.class})
public class EsSearchService {
    private static final Logger log = LoggerFactory.getLogger(EsSearchService.class);

    @Autowired
    private ElasticsearchProperties elasticsearchProperties;

    @Autowired
    private RestHighLevelClient client;

    // Shared by the search calls; addTemplate and deleteTemplate pass RequestOptions.DEFAULT
    // directly, which is this same static instance.
    private final RequestOptions options = RequestOptions.DEFAULT;

    /**
     * 领域查询语言查询搜索入口
     * @param domainQueryDTO
     * @return
     * @throws IOException
     */
    public List<Map<String, Object>> search(DomainQueryDTO domainQueryDTO) throws IOException {

        // The DTO's builder is changed in place: its query is replaced by the DTO's bool query, so
        // any query set on it earlier is lost.
        SearchSourceBuilder searchSourceBuilder = domainQueryDTO.getSearchSourceBuilder();
        searchSourceBuilder.query(domainQueryDTO.getBoolQueryBuilder());

        SearchRequest searchRequest = new SearchRequest();
        // The index name comes from the nested DSL DTO and gets the configured suffix, since false
        // is passed.
        searchRequest.indices(this.getIndexNameSuffix(false,domainQueryDTO.getDslQueryDTO().getSearchIndexName()));
        searchRequest.source(searchSourceBuilder);

        //开始执行查询
        SearchResponse searchResp = client.search(searchRequest,options);

        List<Map<String, Object>> dataList = new ArrayList();

        //添加查询结果
        SearchHit[] searchHitArr = searchResp.getHits().getHits();
        // Hits are added in the order Elasticsearch returned them, so the list follows the
        // request's sort.
        for (SearchHit searchHit: searchHitArr) {
            Map<String, Object> dataMap = searchHit.getSourceAsMap();
            // score and id are written after the source is copied, so a source field with either
            // name is overwritten by hit metadata.
            dataMap.put("score",searchHit.getScore());
            dataMap.put("id",searchHit.getId());

            // Adds a highlight entry only when the hit carries highlight fields; otherwise the map
            // holds just source, score and id.
            this.executeHighLightResult(searchHit, dataMap);

            dataList.add(dataMap);
        }

        //添加聚合结果
        this.executeAggResult(searchResp, dataList);

        // When the response has aggregations, the last element is the aggregation map rather than
        // a hit, so callers cannot treat every element as a document.
        return dataList;
    }

    /**
     * 解析高亮结果
     * @param searchHit
     * @param dataMap
     */
    private void executeHighLightResult(SearchHit searchHit,Map<String, Object> dataMap) {
        // Empty when the request asked for no highlighting, which leaves dataMap untouched.
        Set<String> highlightKeys = searchHit.getHighlightFields().keySet();
        if (!CollectionUtils.isEmpty(highlightKeys)) {
            //解析高亮字段
            Map<String, List<String>> highlights = new HashMap<>();
            for (String key : highlightKeys) {
                HighlightField field = searchHit.getHighlightFields().get(key);
                // Each field keeps all its fragments in returned order, e.g. field title with two
                // fragments becomes "title" -> [frag1, frag2].
                Text[] texts = field.fragments();
                List<String> highLightValues = new ArrayList<>();
                for (Text text : texts) {
                    highLightValues.add(text.toString());
                }
                highlights.put(key, highLightValues);
            }
            //存在高亮的结果
            if (highlights.size() > 0) {
                dataMap.put("highlight", highlights);

            }
        }
    }

    // Adds exactly one map when the response has aggregations and nothing otherwise; both search
    // and getMaxVersion depend on this to find the parsed result.
    private void executeAggResult(SearchResponse searchResp, List<Map<String, Object>> dataList) {
        if (!Objects.isNull(searchResp.getAggregations())) {

            //聚合结果
            Map<String, Aggregation> aggregationMap = searchResp.getAggregations().asMap();
            Map<String, Object> aggregationResult = this.parseAggregation(aggregationMap, new HashMap<>());
            dataList.add(aggregationResult);
        }
    }

    /**
     * 迭代解析聚合结果
     * @param aggregationMap
     * @param aggregationResult
     * @return
     */
    private Map<String, Object> parseAggregation(Map<String, Aggregation> aggregationMap,Map<String, Object> aggregationResult) {

        // Keys are dispatched by name: any name starting with terms_agg must be a string terms
        // result because of the cast, while metric names must match exactly, ignoring case; any
        // other name is skipped.
        for (String aggKey : aggregationMap.keySet()) {
            if (aggKey.startsWith("terms_agg")) {
                ParsedStringTerms termsAgg = (ParsedStringTerms) aggregationMap.get(aggKey);
                //遍历
                for (Terms.Bucket termBucket : termsAgg.getBuckets()) {
                    Map<String, Object> subAggregationResult = new HashMap<>();
                    // Each bucket key maps to its parsed sub-aggregations, e.g. terms_agg over
                    // city with a child max_agg gives {"Paris": {"max": 12.0}}. Doc counts are not
                    // kept, a bucket without children maps to an empty map, and keys that repeat
                    // across terms aggregations at one level overwrite each other.
                    aggregationResult.put(termBucket.getKeyAsString(), this.parseAggregation(termBucket.getAggregations().asMap(), subAggregationResult));
                }
            } else if (aggKey.equalsIgnoreCase("max_agg")) {
                ParsedMax parsedMax = (ParsedMax) aggregationMap.get(aggKey);

                // Metric results are stored under fixed keys, so two max aggregations at the same
                // level leave only the last one read.
                aggregationResult.put("max", parsedMax.getValue());

            }  else if (aggKey.equalsIgnoreCase("min_agg")) {
                ParsedMin parsedMin = (ParsedMin) aggregationMap.get(aggKey);

                aggregationResult.put("min", parsedMin.getValue());

            } else if (aggKey.equalsIgnoreCase("avg_agg")) {
                ParsedAvg parsedAvg = (ParsedAvg) aggregationMap.get(aggKey);

                aggregationResult.put("avg", parsedAvg.getValue());

            } else if (aggKey.equalsIgnoreCase("sum_agg")) {
                ParsedSum parsedSum = (ParsedSum) aggregationMap.get(aggKey);

                aggregationResult.put("sum", parsedSum.getValue());

            }
        }
        // Returns the same map it was given, filled in.
        return aggregationResult;
    }

    /**
     * 新增模板，版本号为同名模板最大版本号加1
     * @param templateName
     * @param templateJson  模板文件内容
     * @return
     */
    public Boolean addTemplate(String indexName, String templateName, String templateJson) {
        // The suffix is applied once here, and the suffixed name is what getMaxVersion searches.
        String indexNameSuffix = this.getIndexNameSuffix(false, indexName);
        //获取最大版本号
        Integer version = getMaxVersion(indexNameSuffix, templateName);
        // For example, stored versions 1, 2 and 3 give a max of 3 and a new version 4 with id
        // report_4; with none stored the max is 0 and the first version is 1.
        version += 1;

        // IMMEDIATE refresh makes the new document searchable at once, so the next getMaxVersion
        // or getQueryTemplate sees this version.
        IndexRequest indexRequest = new IndexRequest(indexNameSuffix).id(templateName + "_" + version).create(true)
                .setRefreshPolicy(WriteRequest.RefreshPolicy.IMMEDIATE)
                .source("name",templateName,"content",templateJson,"isDelete",0,"version",version);

        IndexResponse response = null;
        // Only IOException is caught; a BizException from getMaxVersion and other runtime failures
        // reach the caller.
        try {
            response = client.index(indexRequest, RequestOptions.DEFAULT);
            // The id is name and version, so a second add of the same version fails instead of
            // storing a duplicate; only CREATED counts as success.
            return response.getResult().equals(DocWriteResponse.Result.CREATED);
        } catch (IOException e) {
            log.error(String.format("执行错误 addTemplate,错误原因：%s", e.getMessage()), e);

            return false;
        }


    }

    /**
     * 获取最新版本号
     * @param indexName
     * @param templateName
     * @return
     */
    private Integer getMaxVersion(String indexName, String templateName) {
        // size 0 returns no hits, only the aggregation; the name max_agg matters because
        // parseAggregation turns it into the key max read below.
        SearchSourceBuilder searchSourceBuilder = new SearchSourceBuilder();
        searchSourceBuilder.query(QueryBuilders.termQuery("name", templateName))
                .aggregation(AggregationBuilders.max("max_agg").field("version")).from(0).size(0);
        SearchRequest searchRequest = new SearchRequest();
        searchRequest.indices(indexName);
        searchRequest.source(searchSourceBuilder);
        // The guard skips building the DSL string when debug logging is off.
        if(log.isDebugEnabled()) {
            log.debug("getMaxVersion dsl:{}", searchSourceBuilder.toString());
        }

        //开始执行查询
        SearchResponse searchResp = null;
        try {
            searchResp = client.search(searchRequest,options);
        } catch (IOException e) {
            log.error(String.format("执行错误 getMaxVersion,错误原因：%s", e.getMessage()), e);

            // When the lookup fails, no template is stored.
            throw new BizException(ResponseCode.queryEsTemplateFail.getMessage(),ResponseCode.queryEsTemplateFail.getMessage());
        }

        List<Map<String, Object>> dataList = new ArrayList();
        // The request defines one aggregation, so the loop returns on its first element.
        this.executeAggResult(searchResp, dataList);
        for (Map<String, Object> stringObjectMap : dataList) {
            Double max = (Double) stringObjectMap.get("max");
            // A max over no matching documents comes back infinite, which means no version exists
            // yet.
            if(max.isInfinite()) {
                return 0;
            }

            // The double is truncated to an int, e.g. 3.0 gives 3.
            return new BigDecimal(max).intValue();
        }

        // Reached only when the response carried no aggregations.
        return 0;
    }

    /**
     * 模板删除操作，将同name同版本号的模板标记为已删除(isDelete=1)
     * @param indexName
     * @param templateName
     * @return
     */
    public boolean deleteTemplate(String indexName, String templateName,Integer version){
        // Soft delete: the document stays in the index and only its isDelete flag changes, which
        // is what getQueryTemplate filters on.
        UpdateByQueryRequest updateByQueryRequest=new UpdateByQueryRequest();
        String indexNameSuffix = this.getIndexNameSuffix(false, indexName);
        updateByQueryRequest.indices(indexNameSuffix);
        // Both name and version must match, so other versions of the same template are left alone.
        updateByQueryRequest.setQuery(QueryBuilders.boolQuery()
                .must(QueryBuilders.termQuery("name", templateName))
                .must(QueryBuilders.termQuery("version", version)));

        Script script = new Script(ScriptType.INLINE, "painless",
                "ctx._source.isDelete=1", Collections.emptyMap());
        updateByQueryRequest.setScript(script);

        try {
            if(log.isDebugEnabled()) {
                log.debug("deleteTemplate dsl {}", updateByQueryRequest.getDescription());
            }
            // The response is not read, so true means the request completed, not that any document
            // was flagged.
            client.updateByQuery(updateByQueryRequest, RequestOptions.DEFAULT);
        } catch (IOException e) {
            log.error(String.format("删除模版异常,错误原因：%s", e.getMessage()), e);

            return false;
        }

        return true;
    }

    /**
     * 获取查询模板文件内容
     * @param templateName
     * @return
     */
    public String getQueryTemplate(String indexName,String templateName){
        SearchRequest searchRequest = new SearchRequest();
        searchRequest.indices(this.getIndexNameSuffix(false,indexName));

        SearchSourceBuilder searchSourceBuilder = new SearchSourceBuilder();
        // Only documents with isDelete 0 are candidates, so flagged versions are never returned.
        BoolQueryBuilder boolQueryBuilder = new BoolQueryBuilder();
        boolQueryBuilder.must(QueryBuilders.termQuery("name",templateName));
        boolQueryBuilder.must(QueryBuilders.termQuery("isDelete",0));
        searchSourceBuilder.query(boolQueryBuilder);
        // Sorting by version descending puts the newest surviving version first; only that first
        // hit's content is used.
        searchSourceBuilder.sort("version", SortOrder.DESC);
        searchSourceBuilder.from(0);
        searchSourceBuilder.size(9999);

        searchRequest.source(searchSourceBuilder);
        if(log.isDebugEnabled()) {
            log.debug("getQueryTemplate dsl {}", searchSourceBuilder.toString());
        }

        List<Map<String,Object>> data = new ArrayList<>();
        SearchResponse searchResp = null;
        try {
            searchResp = client.search(searchRequest,options);
        } catch (IOException e) {
            // The failure is turned into the same BizException that getMaxVersion throws, without
            // logging here.
            throw new BizException(ResponseCode.queryEsTemplateFail.getMessage(),ResponseCode.queryEsTemplateFail.getMessage());

        }
        SearchHit[] searchHitArr = searchResp.getHits().getHits();
        for (SearchHit searchHit: searchHitArr) {
            Map<String,Object> temp = searchHit.getSourceAsMap();
            temp.put("id",searchHit.getId());
            data.add(temp);
        }

        // Returns null when no version exists or all are flagged; e.g. with versions 1, 2 and 3
        // where 2 and 3 are flagged, version 1's content is returned.
        return CollectionUtils.isEmpty(data) ? null : (String)data.get(0).get("content");
    }

    /**
     * 依据查询json，在指定索引中查询
     * @param indexName   模版存储索引
     * @param ignorIndexSuffix 是否忽略索引后缀
     * @param queryJson   查询json
     * @return
     * @throws Exception
     */
    public List<Map<String, Object>> searchTemplate(String indexName,Boolean ignorIndexSuffix,String queryJson) throws Exception {
        // Uses the configured node list rather than the injected client, so these settings must be
        // present for this method.
        final List<String> clusterNodes = elasticsearchProperties.getClusterNodes();

        Node[] nodes = clusterNodes.stream().map(data -> {
            // Each entry must be host:port; Spring's split cuts at the first colon only, and it
            // returns null when there is no colon, which makes the next line fail.
            String[] parts = StringUtils.split(data, ":");
            HttpHost httpHost = new HttpHost(parts[0], Integer.parseInt(parts[1]), elasticsearchProperties.getSchema());
            return new Node(httpHost);
        }).toArray(each -> new Node[each]);

        //构造es客户端连接
        try (RestClient restClient = RestClient.builder(nodes).build()) {

            // ignorIndexSuffix is unboxed here, so it must not be null; true sends the index name
            // exactly as given.
            Request request = new Request("GET", "/" + this.getIndexNameSuffix(ignorIndexSuffix,indexName)+ "/_search");
            request.setJsonEntity(queryJson);
            log.info("searchTemplate查询模版json {}",queryJson);

            // The low-level client throws ResponseException for error status codes, so only
            // successful responses reach the parsing below.
            Response response = restClient.performRequest(request);
            String responseBody = EntityUtils.toString(response.getEntity());

            JSONObject jsonObject = JSON.parseObject(responseBody);
            JSONObject hitsObject = jsonObject.getJSONObject("hits");
            JSONArray hitsArray = hitsObject.getJSONArray("hits");
            List<Map<String, Object>> sourceDatas = new ArrayList<>();

            // Only each hit's _source is returned, without id, score or highlights as search adds,
            // and any aggregations in the response are dropped.
            for (Object o : hitsArray) {
                JSONObject hitObject = (JSONObject) o;
                JSONObject source = hitObject.getJSONObject("_source");
                // The source is serialized and parsed again to give a plain Map per hit.
                Map map = JSONObject.parseObject(source.toString(), Map.class);
                sourceDatas.add(map);

            }

            return sourceDatas;

        }
    }

    // Appends the configured suffix unless told to ignore it or none is set, e.g. template with
    // suffix _test becomes template_test.
    public String getIndexNameSuffix(boolean ignoreIndexSuffix,String indexName) {
        if (!ignoreIndexSuffix && elasticsearchProperties.getIndex().getSuffix() != null) {

            indexName = indexName + elasticsearchProperties.getIndex().getSuffix();
        }
        return indexName;
    }
}
