/*
 * Runs the Elasticsearch operations behind the controllers. DSL searches and document writes go
 * through the shared high-level client. Raw JSON template searches and SQL queries go through a
 * short-lived low-level RestClient built from the configured nodes for each call. Query templates
 * are stored as one document per version with id name_version, soft-deleted by setting isDelete to
 * 1, and looked up as the highest non-deleted version. Index names pass through
 * getIndexNameSuffix, so callers give base names. Search results come back as lists of maps with
 * hits first and any aggregation or suggestion maps appended at the end.
 */
package com.garneno.search.es;

import com.alibaba.cola.exception.BizException;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.garneno.jk.common.api.PageResponse;
import com.garneno.search.config.ElasticsearchProperties;
import com.garneno.search.domain.handler.dsl.dto.DomainQueryDTO;
import com.garneno.search.dto.query.QuerySqlRequest;
import com.garneno.search.dto.query.QueryTemplate;
import com.garneno.search.dto.query.web.QueryTemplateDTO;
import com.garneno.search.dto.update.InsertOrUpdateDocumentDTO;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.util.EntityUtils;
import org.apache.lucene.search.TotalHits;
import org.elasticsearch.action.DocWriteResponse;
import org.elasticsearch.action.bulk.BulkRequest;
import org.elasticsearch.action.bulk.BulkResponse;
import org.elasticsearch.action.index.IndexRequest;
import org.elasticsearch.action.index.IndexResponse;
import org.elasticsearch.action.search.SearchRequest;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.action.support.WriteRequest;
import org.elasticsearch.action.update.UpdateRequest;
import org.elasticsearch.client.Request;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.client.Response;
import org.elasticsearch.client.RestClient;
import org.elasticsearch.client.RestClientBuilder;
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
@EnableConfigurationProperties(ElasticsearchProperties.class)
public class EsSearchService {

    private static final Logger log = LoggerFactory.getLogger(EsSearchService.class);

    // 正则表达式匹配SQL查询中的表名
    private static final Pattern TABLE_NAME_PATTERN = Pattern.compile("(?i)(\\bFROM\\b\\s+)([\\w\\.]+)");

    @Autowired
    private ElasticsearchProperties elasticsearchProperties;

    /**
     * Shared client from ElasticsearchConfig; the template and SQL searches further down build
     * their own low-level clients instead.
     */
    @Autowired
    private RestHighLevelClient client;
    private final RequestOptions options = RequestOptions.DEFAULT;


    /**
     * The DSL handlers must already have filled domainQueryDTO, because their bool query is
     * attached here just before sending. Each hit becomes its source map with score, id and any
     * highlight added. When the response carries aggregations, one aggregation summary map is
     * appended after all hits.
     */
    public List<Map<String, Object>> search(DomainQueryDTO domainQueryDTO) throws IOException {

        SearchSourceBuilder searchSourceBuilder = domainQueryDTO.getSearchSourceBuilder();
        searchSourceBuilder.query(domainQueryDTO.getBoolQueryBuilder());
        //搜索
        SearchRequest searchRequest = new SearchRequest();
        searchRequest.indices(getIndexNameSuffix(false, domainQueryDTO.getDslQueryDTO().getSearchIndexName()));
        searchRequest.source(searchSourceBuilder);
        SearchResponse searchResp = client.search(searchRequest, options);

        List<Map<String, Object>> dataList = new ArrayList<>();

        //解析数据
        SearchHit[] searchHitArr = searchResp.getHits().getHits();
        for (SearchHit searchHit : searchHitArr) {
            Map<String, Object> dataMap = searchHit.getSourceAsMap();
            // score and id are written into the source map itself, so a document field with either
            // name is replaced in the result.
            dataMap.put("score", searchHit.getScore());
            //存入ID
            dataMap.put("id", searchHit.getId());
            //解析高亮
            executeHighLightResult(searchHit, dataMap);

            //放入结果集
            dataList.add(dataMap);
        }

        //解析聚合
        executeAggResult(searchResp, dataList);

        //返回结果集
        return dataList;
    }


    /**
     * Stores every highlighted field's fragments as strings under the key highlight, e.g. {title:
     * [fragment1, fragment2]}; a hit with no highlighted fields gets no highlight key.
     */
    private void executeHighLightResult(SearchHit searchHit, Map<String, Object> dataMap) {
        //解析高亮属性
        Set<String> highlightKeys = searchHit.getHighlightFields().keySet();
        if (!CollectionUtils.isEmpty(highlightKeys)) {
            Map<String, List<String>> highlights = new HashMap<>();
            for (String key : highlightKeys) {
                HighlightField field = searchHit.getHighlightFields().get(key);
                //获取高亮值
                Text[] texts = field.fragments();
                List<String> highLightValues = new ArrayList<>();
                for (Text text : texts) {
                    highLightValues.add(text.toString());
                }
                highlights.put(key, highLightValues);
            }
            if (highlights.size() > 0) {
                dataMap.put("highlight", highlights);
            }
        }
    }

    /**
     * Appends exactly one map, holding the parsed aggregation tree, as the last list element
     * whenever the response has aggregations. Callers must tell this map apart from hit maps, and
     * getMaxVersion reads it as the only element of a fresh list.
     */
    private void executeAggResult(SearchResponse searchResp, List<Map<String, Object>> dataList) {
        if (!Objects.isNull(searchResp.getAggregations())) {
            Map<String, Aggregation> aggregationMap = searchResp.getAggregations().asMap();
            Map<String, Object> aggregationResult = parseAggregation(aggregationMap, new HashMap<>());
            dataList.add(aggregationResult);
        }
    }

    /**
     * Walks the aggregation tree recursively, writing into the map it is given. A terms
     * aggregation adds one entry per bucket, keyed by the bucket key as a string, holding the
     * bucket's own parsed sub-aggregations. Metrics named max_agg, min_agg, avg_agg or sum_agg
     * become keys max, min, avg or sum. E.g. terms_agg_brand with buckets a and b, each with
     * max_agg over price, gives {a: {max: 9.0}, b: {max: 3.5}}. Any other name is skipped, and the
     * terms aggregation's own name does not appear.
     */
    private Map<String, Object> parseAggregation(Map<String, Aggregation> aggregationMap, Map<String, Object> aggregationResult) {
        for (String aggKey : aggregationMap.keySet()) {
            // The terms check is a case-sensitive prefix match, while the metric checks below
            // compare whole names ignoring case.
            if (aggKey.startsWith("terms_agg")) {
                Terms termsAgg = (Terms) aggregationMap.get(aggKey);
                for (Terms.Bucket termBucket : termsAgg.getBuckets()) {
                    Map<String, Object> subAggregationResult = new HashMap<>();
                    aggregationResult.put(termBucket.getKeyAsString(), parseAggregation(termBucket.getAggregations().asMap(), subAggregationResult));
                }
            } else if (aggKey.equalsIgnoreCase("max_agg")) {
                ParsedMax parsedMax = (ParsedMax) aggregationMap.get(aggKey);
                aggregationResult.put("max", parsedMax.getValue());
            } else if (aggKey.equalsIgnoreCase("min_agg")) {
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
        return aggregationResult;
    }

    /**
     * Computes the next version from getMaxVersion and indexes a new document with id
     * name_version. create(true) makes an existing id be rejected rather than overwritten, so the
     * second of two concurrent adds for one name is refused. IMMEDIATE refresh lets the next
     * lookup see the new version. Returns true only when Elasticsearch reports CREATED, and false
     * on IOException; a failed version lookup throws BizException instead. useIndexName is stored
     * as indexName, which the paged template search later reads.
     */
    public Boolean addTemplate(String storeIndexName, String templateName, String templateJson, String useIndexName) {
        String indexNameSuffix = getIndexNameSuffix(false, storeIndexName);
        Integer version = getMaxVersion(indexNameSuffix, templateName);
        version += 1;
        //创建索引
        IndexRequest indexRequest = new IndexRequest(indexNameSuffix).id(templateName + "_" + version).create(true)
                .setRefreshPolicy(WriteRequest.RefreshPolicy.IMMEDIATE)
                .source("name", templateName, "content", templateJson, "isDelete", 0, "version", version, "indexName", useIndexName);
        try {
            IndexResponse response = client.index(indexRequest, RequestOptions.DEFAULT);
            return response.getResult().equals(DocWriteResponse.Result.CREATED);
        } catch (IOException e) {
            log.error(String.format("执行错误 addTemplate,错误原因：%s", e.getMessage()), e);
            return false;
        }
    }


    /**
     * Runs a size-0 search for documents whose name.keyword equals the template name, with a max
     * aggregation over version that executeAggResult turns into one map keyed max. Deleted
     * versions are not filtered out, so their numbers still count.
     */
    private Integer getMaxVersion(String indexName, String templateName) {
        SearchSourceBuilder searchSourceBuilder = new SearchSourceBuilder();
        searchSourceBuilder.query(QueryBuilders.termQuery("name.keyword", templateName))
                .aggregation(AggregationBuilders.max("max_agg").field("version"))
                .from(0).size(0);
        //2.进行查询
        SearchRequest searchRequest = new SearchRequest();
        searchRequest.indices(indexName);
        searchRequest.source(searchSourceBuilder);
        if (log.isDebugEnabled()) {
            log.debug("getMaxVersion dsl:{}", searchSourceBuilder.toString());
        }
        SearchResponse searchResp = null;
        try {
            searchResp = client.search(searchRequest, options);
        } catch (IOException e) {
            log.error(String.format("执行错误 getMaxVersion,错误原因：%s", e.getMessage()), e);
            throw new BizException(ResponseCode.queryEsTemplateFail.getMessage(), ResponseCode.queryEsTemplateFail.getMessage(), e);
        }
        List<Map<String, Object>> dataList = new ArrayList<>();
        executeAggResult(searchResp, dataList);
        for (Map<String, Object> stringObjectMap : dataList) {
            Double max = (Double) stringObjectMap.get("max");
            // A max aggregation over no documents reports negative infinity, which maps to 0 here.
            // Other values are truncated to an int, e.g. 3.0 gives 3.
            if (max.isInfinite()) {
                return 0;
            } else {
                return new BigDecimal(max).intValue();
            }
        }
        // Reached only when the response carries no aggregations at all.
        return 0;
    }

    /**
     * Soft delete: an update-by-query sets isDelete to 1 on documents matching the exact name and
     * version. Returns true once the request completes without an IOException, even when no
     * document matched.
     */
    public boolean deleteTemplate(String indexName, String templateName, Integer version) {
        UpdateByQueryRequest updateByQueryRequest = new UpdateByQueryRequest();
        String indexNameSuffix = getIndexNameSuffix(false, indexName);
        updateByQueryRequest.indices(indexNameSuffix);
        updateByQueryRequest.setQuery(QueryBuilders.boolQuery()
                .must(QueryBuilders.termQuery("name.keyword", templateName))
                .must(QueryBuilders.termQuery("version", version)));
        // The document and its version number stay in the index, so getMaxVersion still counts
        // them and a name's version numbers are never reused.
        updateByQueryRequest.setScript(new Script(ScriptType.INLINE, "painless", "ctx._source.isDelete=1", Collections.emptyMap()));
        try {
            if (log.isDebugEnabled()) {
                log.debug("deleteTemplate dsl {}", updateByQueryRequest.getDescription());
            }
            client.updateByQuery(updateByQueryRequest, RequestOptions.DEFAULT);
            return true;
        } catch (IOException e) {
            log.error(String.format("删除模版异常,错误原因：%s", e.getMessage()), e);
            return false;
        }
    }

    /**
     * Returns the content of the highest non-deleted version of the template, or null when none
     * exists. An IOException is rethrown as BizException carrying the queryEsTemplateFail message.
     */
    public String getQueryTemplate(String indexName, String templateName) {
        // 1、创建search请求
        SearchRequest searchRequest = new SearchRequest();
        // 限定从哪个index中进行数据检索
        searchRequest.indices(getIndexNameSuffix(false, indexName));
        // 2、用SearchSourceBuilder来构造查询请求体 ,请仔细查看它的方法，构造各种查询的方法都在这。
        SearchSourceBuilder searchSourceBuilder = new SearchSourceBuilder();
        BoolQueryBuilder boolQueryBuilder = new BoolQueryBuilder();
        boolQueryBuilder.must(QueryBuilders.termQuery("name.keyword", templateName));
        boolQueryBuilder.must(QueryBuilders.termQuery("isDelete", 0));
        // 构造的查询请求体
        searchSourceBuilder.query(boolQueryBuilder);
        searchSourceBuilder.sort("version", SortOrder.DESC);
        searchSourceBuilder.from(0);
        // Up to 10,000 versions are fetched, but only the first is used, which after the
        // descending sort is the highest version.
        searchSourceBuilder.size(10000);
        searchRequest.source(searchSourceBuilder);
        if (log.isDebugEnabled()) {
            log.debug("getQueryTemplate dsl {}", searchSourceBuilder.toString());
        }
        // 3、发送请求
        List<Map<String, Object>> data = new ArrayList<>();
        SearchResponse searchResp;
        try {
            searchResp = client.search(searchRequest, options);
        } catch (IOException e) {
            // 抛出异常
            throw new BizException(ResponseCode.queryEsTemplateFail.getMessage(), ResponseCode.queryEsTemplateFail.getMessage(), e);
        }
        SearchHit[] searchHitArr = searchResp.getHits().getHits();
        for (SearchHit searchHit : searchHitArr) {
            Map<String, Object> temp = searchHit.getSourceAsMap();
            temp.put("id", searchHit.getId());
            data.add(temp);
        }
        return CollectionUtils.isEmpty(data) ? null : (String) data.get(0).get("content");
    }

    /**
     * Same lookup as getQueryTemplate, but returns the whole source map of the newest non-deleted
     * version, with its document id added, so callers can read content, indexName and version
     * together; returns null when none exists.
     */
    public Map<String, Object> getQueryTemplateDTO(String indexName, String templateName) {
        // 1、创建search请求
        SearchRequest searchRequest = new SearchRequest();
        // 限定从哪个index中进行数据检索
        searchRequest.indices(getIndexNameSuffix(false, indexName));
        // 2、用SearchSourceBuilder来构造查询请求体 ,请仔细查看它的方法，构造各种查询的方法都在这。
        SearchSourceBuilder searchSourceBuilder = new SearchSourceBuilder();
        BoolQueryBuilder boolQueryBuilder = new BoolQueryBuilder();
        boolQueryBuilder.must(QueryBuilders.termQuery("name.keyword", templateName));
        boolQueryBuilder.must(QueryBuilders.termQuery("isDelete", 0));
        // 构造的查询请求体
        searchSourceBuilder.query(boolQueryBuilder);
        searchSourceBuilder.sort("version", SortOrder.DESC);
        searchSourceBuilder.from(0);
        searchSourceBuilder.size(10000);
        searchRequest.source(searchSourceBuilder);
        if (log.isDebugEnabled()) {
            log.debug("getQueryTemplate dsl {}", searchSourceBuilder.toString());
        }
        // 3、发送请求
        List<Map<String, Object>> data = new ArrayList<>();
        SearchResponse searchResp;
        try {
            searchResp = client.search(searchRequest, options);
        } catch (IOException e) {
            // 抛出异常
            throw new BizException(ResponseCode.queryEsTemplateFail.getMessage(), ResponseCode.queryEsTemplateFail.getMessage(), e);
        }
        SearchHit[] searchHitArr = searchResp.getHits().getHits();
        for (SearchHit searchHit : searchHitArr) {
            Map<String, Object> temp = searchHit.getSourceAsMap();
            temp.put("id", searchHit.getId());
            data.add(temp);
        }
        return CollectionUtils.isEmpty(data) ? null : data.get(0);
    }

    /**
     * Sends the rendered template JSON unchanged to index/_search through a new low-level client,
     * closed when the try block ends. ignorIndexSuffix is unboxed, so it must not be null. An
     * error status from Elasticsearch surfaces as an exception from performRequest. Each hit's
     * _source becomes a map. Where a hit has fields containing pharmacyId, a separate map with
     * pharmacyId and distance follows it in the list. Response aggregations are appended last
     * under the key agg.
     */
    public List<Map<String, Object>> searchTemplate(String indexName, Boolean ignorIndexSuffix, String queryJson) throws Exception {

        List<Map<String, Object>> sourceDatas = new ArrayList<>();

        //自定义ES客户端
        RestClientBuilder builder = RestClient.builder(elasticsearchProperties.toHttpHosts());
        try (RestClient restClient = builder.build()) {
            String indexNameSuffix = getIndexNameSuffix(ignorIndexSuffix, indexName);
            log.info("查询索引名称：{}", indexNameSuffix);
            Request request = new Request("GET", "/" + indexNameSuffix + "/_search");
            request.setJsonEntity(queryJson);
            log.info("searchTemplate查询模版json {}", queryJson);
            Response response = restClient.performRequest(request);
            //获取请求结果中_source里面的字段
            String responseBody = EntityUtils.toString(response.getEntity());
            JSONObject jsonObject = JSON.parseObject(responseBody);

            JSONObject hitsObject = jsonObject.getJSONObject("hits");
            JSONArray hitsArray = hitsObject.getJSONArray("hits");
            // The list receives maps of two shapes, hit source maps and field maps, so consumers
            // must check keys to tell them apart.
            for (Object o : hitsArray) {
                JSONObject hitObject = (JSONObject) o;
                // 提取出每个 hits 中的 _source 对象
                JSONObject source = hitObject.getJSONObject("_source");

                Map dataMainMap = JSONObject.parseObject(source.toString(), Map.class);
                sourceDatas.add(dataMainMap);
                //提取出 fields 中的数据对象
                JSONObject fieldsObj = hitObject.getJSONObject("fields");
                if (fieldsObj != null) {
                    JSONArray pharmacyIdArray = fieldsObj.getJSONArray("pharmacyId");
                    JSONArray distanceArray = fieldsObj.getJSONArray("distance");
                    if (pharmacyIdArray == null) {
                        // A hit whose fields lack pharmacyId skips the rest of this loop body, so
                        // no es_sort is recorded for it.
                        continue;
                    }
                    // The first value of each fields array must be a string, or this cast fails; a
                    // missing distance gives null.
                    String pharmacyId = (String) pharmacyIdArray.get(0);
                    String distance = distanceArray == null ? null : (String) distanceArray.get(0);
                    Map fieldMap = new HashMap();
                    fieldMap.put("pharmacyId", pharmacyId);
                    fieldMap.put("distance", distance);
                    sourceDatas.add(fieldMap);
                }
                JSONArray sort = hitObject.getJSONArray("sort");
                // es_sort is put into a map that is already in the list; this works because the
                // list holds the same map object.
                if (sort != null && !sort.isEmpty()) {
                    //获取es排序表达式
                    dataMainMap.put("es_sort", sort);
                }
            }
            JSONObject aggObject = jsonObject.getJSONObject("aggregations");
            if (!Objects.isNull(aggObject)) {
                Map<String, Object> fieldMap = new HashMap<>();
                fieldMap.put("agg", aggObject);
                sourceDatas.add(fieldMap);
            }
        }

        return sourceDatas;
    }

    /**
     * Builds the final SQL by appending " limit N" and swapping the first FROM table name for its
     * suffixed form. E.g. "SELECT name FROM goods WHERE price > 1" with limit 10 and suffix _dev
     * becomes "SELECT name FROM goods_dev WHERE price > 1 limit 10". It posts that to _sql with
     * format json and turns the columns and rows into one map per row.
     */
    public List<Map<String, Object>> searchSql(QuerySqlRequest sqlRequest) throws Exception {

        //自定义ES客户端
        RestClientBuilder builder = RestClient.builder(elasticsearchProperties.toHttpHosts());
        try (RestClient restClient = builder.build()) {
            String oldTableName = getTableNameFromSql(sqlRequest.getSql());
            String finalTableName = getIndexNameSuffix(false, oldTableName);

            log.info("sql:{}", sqlRequest.getSql());

            Request request = new Request("POST", "/_sql?format=json");
            String query = sqlRequest.getSql() + " limit " + sqlRequest.getLimit();
            // quoteReplacement keeps a $ or backslash in the index name from being read as a group
            // reference; $1 re-emits FROM and its spaces.
            String replaceQuery = TABLE_NAME_PATTERN.matcher(query).replaceFirst("$1" + Matcher.quoteReplacement(finalTableName));
            // Serializing the body with Jackson escapes quotes inside the SQL, which string
            // concatenation into JSON would not.
            ObjectMapper mapper = new ObjectMapper();
            Map<String, Object> body = new HashMap<>();
            body.put("query", replaceQuery);
            String replaceRequestBody = mapper.writeValueAsString(body);
            log.info("请求参数:{}", replaceRequestBody);
            request.setJsonEntity(replaceRequestBody);
            Response response = restClient.performRequest(request);
            // 获取响应内容
            String responseBody = EntityUtils.toString(response.getEntity());
            // 解析JSON响应
            JsonNode root = mapper.readTree(responseBody);

            ArrayNode columns = (ArrayNode) root.get("columns");
            ArrayNode rows = (ArrayNode) root.get("rows");

            List<String> columnNames = new ArrayList<>();
            for (JsonNode column : columns) {
                columnNames.add(column.get("name").asText());
            }

            List<Map<String, Object>> outputRows = new ArrayList<>();
            for (JsonNode row : rows) {
                Map<String, Object> rowMap = new HashMap<>();
                // Values are matched to columns by position, so row i of the response must line up
                // with the i-th column entry.
                for (int i = 0; i < row.size(); i++) {
                    String columnName = columnNames.get(i);
                    JsonNode value = row.get(i);
                    // Null values leave the key out, so a row map can have fewer keys than there
                    // are columns. Values that are neither text, int nor double are stored as
                    // text, e.g. the long 10000000000 becomes the string "10000000000".
                    if (!value.isNull()) {
                        if (value.isTextual()) {
                            rowMap.put(columnName, value.asText());
                        } else if (value.isInt()) {
                            rowMap.put(columnName, value.asInt());
                        } else if (value.isDouble()) {
                            rowMap.put(columnName, value.asDouble());
                        } else {
                            // 其他类型根据需要处理
                            rowMap.put(columnName, value.asText());
                        }
                    }
                }
                outputRows.add(rowMap);
            }
            return outputRows;
        }
    }

    /**
     * Returns group 2 of the first FROM match only; SQL with no FROM throws
     * IllegalArgumentException.
     */
    private String getTableNameFromSql(String sql) {
        Matcher matcher = TABLE_NAME_PATTERN.matcher(sql);
        if (matcher.find()) {
            return matcher.group(2);
        } else {
            throw new IllegalArgumentException("No table name found in the SQL query.");
        }
    }


    /**
     * Like searchTemplate, but pages the result. It asks for dfs_query_then_fetch, which gathers
     * term statistics from all shards before scoring. Each hit map also carries inner_hits as
     * nestedObjects, the raw highlight object and, when the template names a collapse field, that
     * field's first value. Aggregations and suggestions are appended as separate maps under agg
     * and suggest.
     */
    public PageResponse<Map<String, Object>> searchTemplate4Page(QueryTemplate queryTemplate, String indexName, String queryJson) throws Exception {

        //自定义ES客户端
        RestClientBuilder builder = RestClient.builder(elasticsearchProperties.toHttpHosts());
        try (RestClient restClient = builder.build()) {
            String indexNameSuffix = getIndexNameSuffix(queryTemplate.getIgnorIndexSuffix(), indexName);
            log.info("查询索引名称{}", indexNameSuffix);
            Request request = new Request("GET", "/" + indexNameSuffix + "/_search?search_type=dfs_query_then_fetch");
            request.setJsonEntity(queryJson);
            log.info("searchTemplate查询模版json {}", queryJson);
            Response response = restClient.performRequest(request);
            //获取请求结果中_source里面的字段
            String responseBody = EntityUtils.toString(response.getEntity());
            JSONObject jsonObject = JSON.parseObject(responseBody);

            JSONObject hitsObject = jsonObject.getJSONObject("hits");
            // Expects hits.total in its object form with a value field; a response without it
            // fails here.
            Integer total = hitsObject.getJSONObject("total").getInteger("value");
            JSONArray hitsArray = hitsObject.getJSONArray("hits");
            List<Map<String, Object>> sourceDatas = new ArrayList<>();
            for (Object o : hitsArray) {
                JSONObject hitObject = (JSONObject) o;
                // 提取出每个 hits 中的 _source 对象
                JSONObject source = hitObject.getJSONObject("_source");
                Map dataMainMap = JSONObject.parseObject(source.toString(), Map.class);
                //提取嵌套对象
                JSONObject innerHits = hitObject.getJSONObject("inner_hits");
                if (innerHits != null && !innerHits.isEmpty()) {
                    dataMainMap.put("nestedObjects", innerHits);
                }
                //提取高亮信息
                JSONObject highlight = hitObject.getJSONObject("highlight");
                if (highlight != null && !highlight.isEmpty()) {
                    dataMainMap.put("highlight", highlight);
                }
                sourceDatas.add(dataMainMap);
                //提取出 fields 中的数据对象
                JSONObject fieldsObj = hitObject.getJSONObject("fields");
                // Each hit that has fields must contain the collapse field, because its first
                // value is read without a null check.
                if ((fieldsObj != null) && queryTemplate.getCollapseField() != null) {
                    JSONArray collapseFieldArray = fieldsObj.getJSONArray(queryTemplate.getCollapseField());
                    Object collapseValue = collapseFieldArray.get(0);
                    dataMainMap.put(queryTemplate.getCollapseField(), collapseValue);
                }
                JSONArray sort = hitObject.getJSONArray("sort");
                if (sort != null && !sort.isEmpty()) {
                    //获取es排序表达式
                    dataMainMap.put("es_sort", sort);
                }
            }
            JSONObject aggObject = jsonObject.getJSONObject("aggregations");
            if (!Objects.isNull(aggObject)) {
                Map<String, Object> fieldMap = new HashMap<>();
                fieldMap.put("agg", aggObject);
                sourceDatas.add(fieldMap);
            }
            //处理纠错问题
            JSONObject suggestObject = jsonObject.getJSONObject("suggest");
            if (!Objects.isNull(suggestObject)) {
                Map<String, Object> fieldMap = new HashMap<>();
                fieldMap.put("suggest", suggestObject);
                sourceDatas.add(fieldMap);
            }

            // The page and page size come from the request, not from the JSON that was sent;
            // pageData also holds any agg and suggest maps.
            return getQueryPageInfo(sourceDatas, total, queryTemplate.getPage(), queryTemplate.getPageSize());
        }
    }

    /**
     * 生成分页信息
     */
    public PageResponse getQueryPageInfo(List resultList, long total, long page, long size) {
        PageResponse pageResponse = new PageResponse();
        PageResponse.PageInfo pageInfo = new PageResponse.PageInfo();
        pageInfo.setCurrentPage(page);
        pageInfo.setPageSize(size);
        pageInfo.setTotalNumber(total);

        long moldVal = total % size;
        pageInfo.setTotalPage(moldVal == 0 ? total / size : (total / size) + 1);
        pageResponse.setPageInfo(pageInfo);
        pageResponse.setPageData(resultList);
        return pageResponse;
    }

    /**
     * Appends the configured suffix unless told to ignore it, e.g. goods with suffix _dev gives
     * goods_dev. With no suffix configured, the name is returned unchanged.
     */
    public String getIndexNameSuffix(boolean ignoreIndexSuffix, String indexName) {
        if (!ignoreIndexSuffix && elasticsearchProperties.getIndex().getSuffix() != null) {
            indexName = indexName + elasticsearchProperties.getIndex().getSuffix();
        }
        return indexName;
    }

    /**
     * Writes all inserts and updates in one bulk request. Bulk items are applied one by one, so
     * when some items fail the others stay written and the call returns a failure carrying
     * Elasticsearch's combined message. An IOException also becomes a failure Response instead of
     * being thrown.
     */
    public com.alibaba.cola.dto.Response insertOrUpdateDocuments(InsertOrUpdateDocumentDTO documentDTO) {
        String indexName = documentDTO.getIndexName();
        String writePrefix = elasticsearchProperties.getIndex().getWritePrefix();
        // The write prefix is added only when addWritePrefix is exactly 1 and a prefix is
        // configured, e.g. prefix w_ with index goods gives w_goods.
        if (Objects.equals(documentDTO.getAddWritePrefix(), 1) && writePrefix != null) {
            indexName = writePrefix + indexName;
        }
        // Only an addEnvironmentSuffix of exactly 0 skips the suffix; null adds it, so the earlier
        // example becomes w_goods_dev with suffix _dev.
        indexName = getIndexNameSuffix(Objects.equals(documentDTO.getAddEnvironmentSuffix(), 0), indexName);
        BulkRequest bulkRequest = new BulkRequest();
        if (!CollectionUtils.isEmpty(documentDTO.getInsertDocumentMap())) {
            for (Map<String, Object> document : documentDTO.getInsertDocumentMap()) {
                // An insert indexes the whole document, id field included, and replaces any
                // existing document with that id. A missing id gives a null id, and Elasticsearch
                // then generates one.
                bulkRequest.add(new IndexRequest(indexName).id(Objects.toString(document.get("id"), null)).source(document));
            }
        }
        if (!CollectionUtils.isEmpty(documentDTO.getUpdateDocumentMap())) {
            for (Map<String, Object> document : documentDTO.getUpdateDocumentMap()) {
                // The copy keeps the caller's map unchanged when id is removed; a document without
                // id is sent with the id string "null".
                Map<String, Object> fields = new HashMap<>(document);
                Object id = fields.remove("id");
                //内嵌的字段放到 nestedKey 下
                Map<String, Object> doc = StringUtils.isEmpty(documentDTO.getNestedKey()) ? fields : Collections.singletonMap(documentDTO.getNestedKey(), fields);
                bulkRequest.add(new UpdateRequest(indexName, String.valueOf(id)).doc(doc));
            }
        }
        try {
            BulkResponse bulkResponse = client.bulk(bulkRequest, options);
            // An update for an id that does not exist fails that item, which alone makes the whole
            // call report failure.
            if (bulkResponse.hasFailures()) {
                return com.alibaba.cola.dto.Response.buildFailure(ResponseCode.serverException.getCode(), bulkResponse.buildFailureMessage());
            }
            return com.alibaba.cola.dto.Response.buildSuccess();
        } catch (IOException e) {
            log.error(String.format("执行错误 insertOrUpdateDocuments,错误原因：%s", e.getMessage()), e);
            return com.alibaba.cola.dto.Response.buildFailure(ResponseCode.serverException.getCode(), e.getMessage());
        }
    }

    /**
     * Lists template documents from the same base index as TemplateSearchController, deleted
     * versions included, filtered by exact name when one is given. from = (page - 1) * pageSize,
     * e.g. page 3 with size 10 starts at 20. Returns the source maps without their document ids,
     * paged through getQueryPageInfo.
     */
    public PageResponse<Map<String, Object>> listTemplate(QueryTemplateDTO queryTemplateDTO) throws IOException {
        SearchSourceBuilder builder = new SearchSourceBuilder();
        int page = queryTemplateDTO.getPage();
        int pageSize = queryTemplateDTO.getPageSize();
        builder.from((page - 1) * pageSize);
        builder.size(pageSize);
        if (!StringUtils.isEmpty(queryTemplateDTO.getName())) {
            builder.query(QueryBuilders.termQuery("name.keyword", queryTemplateDTO.getName()));
        }
        SearchRequest request = new SearchRequest(getIndexNameSuffix(false, "ddjk_query_template"));
        request.source(builder);
        SearchResponse searchResponse = client.search(request, RequestOptions.DEFAULT);
        TotalHits totalHits = searchResponse.getHits().getTotalHits();
        long total = totalHits.value;
        List<Map<String, Object>> sourceDatas = new ArrayList<>();
        for (SearchHit hit : searchResponse.getHits().getHits()) {
            sourceDatas.add(hit.getSourceAsMap());
        }
        return getQueryPageInfo(sourceDatas, total, queryTemplateDTO.getPage(), queryTemplateDTO.getPageSize());
    }

    /**
     * Uses filter clauses to match the exact name and version without scoring, fetches only the
     * content field, and returns it, or null when nothing matches. isDelete is not checked, so a
     * deleted version can still be read.
     */
    public String getOneTemplate(String name, Integer version) throws IOException {
        SearchSourceBuilder builder = new SearchSourceBuilder();
        // 创建 bool 查询构建器
        BoolQueryBuilder boolQueryBuilder = new BoolQueryBuilder();
        // 添加 term 查询条件
        boolQueryBuilder.filter(QueryBuilders.termQuery("name.keyword", name));
        boolQueryBuilder.filter(QueryBuilders.termQuery("version", version));
        builder.query(boolQueryBuilder);
        builder.size(1);
        // 设置返回的字段
        String[] include = {"content"};
        builder.fetchSource(include, null);
        SearchRequest request = new SearchRequest(getIndexNameSuffix(false, "ddjk_query_template"));
        request.source(builder);
        SearchResponse response = client.search(request, RequestOptions.DEFAULT);
        String content = null;
        // 遍历查询结果
        for (SearchHit hit : response.getHits()) {
            Map<String, Object> sourceAsMap = hit.getSourceAsMap();
            content = (String) sourceAsMap.get("content");
        }
        return content;
    }



}
