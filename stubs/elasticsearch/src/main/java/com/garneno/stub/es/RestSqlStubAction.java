package com.garneno.stub.es;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.elasticsearch.action.search.SearchRequest;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.client.node.NodeClient;
import org.elasticsearch.common.Strings;
import org.elasticsearch.common.xcontent.XContentBuilder;
import org.elasticsearch.common.xcontent.XContentFactory;
import org.elasticsearch.common.xcontent.XContentHelper;
import org.elasticsearch.rest.BaseRestHandler;
import org.elasticsearch.rest.BytesRestResponse;
import org.elasticsearch.rest.RestRequest;
import org.elasticsearch.rest.RestStatus;
import org.elasticsearch.rest.action.RestActionListener;
import org.elasticsearch.search.SearchHit;
import org.elasticsearch.search.builder.SearchSourceBuilder;

/**
 * 替身：POST /_sql?format=json 的最小实现。读出 FROM 后所写索引的文档，装入同名的 H2 内存表（每个字段一列），
 * 用 H2 执行 SQL，按 {"columns":[{"name","type"}],"rows":[[..]]} 回答。
 */
public class RestSqlStubAction extends BaseRestHandler {

    private static final Pattern FROM_INDEX = Pattern.compile("(?i)\\bFROM\\s+\"?([\\w.\\-]+)\"?");

    private static final int MAX_DOCUMENTS = 10000;

    @Override
    public String getName() {
        return "sql_stub_action";
    }

    @Override
    public List<Route> routes() {
        return List.of(new Route(RestRequest.Method.POST, "/_sql"));
    }

    @Override
    protected RestChannelConsumer prepareRequest(RestRequest request, NodeClient client) {
        // 只支持 json 格式
        request.param("format");
        Map<String, Object> body = XContentHelper.convertToMap(request.requiredContent(), false, request.getXContentType()).v2();
        String sql = (String) body.get("query");
        Matcher matcher = FROM_INDEX.matcher(sql == null ? "" : sql);
        if (!matcher.find()) {
            throw new IllegalArgumentException("no index found after FROM in [" + sql + "]");
        }
        // The SQL runs in H2's dialect against a single table named after the first name after
        // FROM, so syntax and functions follow H2 rather than Elasticsearch SQL.
        String index = matcher.group(1);
        // Only the first 10000 documents reach the table, and every result row comes back in one
        // answer without a cursor, whereas Elasticsearch SQL reads the whole index and pages
        // results beyond fetch_size, 1000 rows by default, through a cursor.
        SearchRequest searchRequest = new SearchRequest(index).source(new SearchSourceBuilder().size(MAX_DOCUMENTS));
        return channel -> client.search(searchRequest, new RestActionListener<SearchResponse>(channel) {
            @Override
            protected void processResponse(SearchResponse response) throws Exception {
                channel.sendResponse(new BytesRestResponse(RestStatus.OK, runSql(index, sql, response)));
            }
        });
    }

    private static XContentBuilder runSql(String index, String sql, SearchResponse response) throws Exception {
        Map<String, String> columns = new LinkedHashMap<>();
        for (SearchHit hit : response.getHits().getHits()) {
            hit.getSourceAsMap().forEach((field, value) -> columns.merge(field, sqlType(value), RestSqlStubAction::widen));
        }
        try (Connection connection = DriverManager.getConnection("jdbc:h2:mem:;DATABASE_TO_UPPER=FALSE")) {
            List<String> names = new ArrayList<>(columns.keySet());
            StringBuilder ddl = new StringBuilder("CREATE TABLE ").append(quote(index)).append(" (");
            StringBuilder insert = new StringBuilder("INSERT INTO ").append(quote(index)).append(" VALUES (");
            for (int i = 0; i < names.size(); i++) {
                ddl.append(i == 0 ? "" : ", ").append(quote(names.get(i))).append(' ').append(columns.get(names.get(i)));
                insert.append(i == 0 ? "?" : ", ?");
            }
            try (Statement statement = connection.createStatement()) {
                statement.execute(ddl.append(')').toString());
            }
            try (PreparedStatement statement = connection.prepareStatement(insert.append(')').toString())) {
                for (SearchHit hit : response.getHits().getHits()) {
                    Map<String, Object> source = hit.getSourceAsMap();
                    for (int i = 0; i < names.size(); i++) {
                        statement.setObject(i + 1, toColumnValue(source.get(names.get(i))));
                    }
                    statement.executeUpdate();
                }
            }
            try (Statement statement = connection.createStatement(); ResultSet resultSet = statement.executeQuery(sql)) {
                return toJson(resultSet);
            }
        } catch (SQLException e) {
            // SQL 有误按 400 回答
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    private static XContentBuilder toJson(ResultSet resultSet) throws Exception {
        ResultSetMetaData metaData = resultSet.getMetaData();
        XContentBuilder builder = XContentFactory.jsonBuilder().startObject().startArray("columns");
        for (int i = 1; i <= metaData.getColumnCount(); i++) {
            // Types come from the values seen, not from the mapping, so text fields report keyword
            // and any integer field reports long, whereas Elasticsearch SQL reports mapped types
            // such as text, integer or float.
            builder.startObject().field("name", metaData.getColumnLabel(i)).field("type", esType(metaData.getColumnType(i))).endObject();
        }
        builder.endArray().startArray("rows");
        while (resultSet.next()) {
            builder.startArray();
            for (int i = 1; i <= metaData.getColumnCount(); i++) {
                Object value = resultSet.getObject(i);
                builder.value(value instanceof BigDecimal ? ((BigDecimal) value).doubleValue() : value);
            }
            builder.endArray();
        }
        return builder.endArray().endObject();
    }

    private static String sqlType(Object value) {
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            return "BIGINT";
        }
        if (value instanceof Number) {
            return "DOUBLE PRECISION";
        }
        if (value instanceof Boolean) {
            return "BOOLEAN";
        }
        return "VARCHAR";
    }

    // 同一字段在不同文档中类型不同时取能容纳两者的类型
    private static String widen(String left, String right) {
        if (left.equals(right)) {
            return left;
        }
        if (!left.equals("VARCHAR") && !right.equals("VARCHAR") && !left.equals("BOOLEAN") && !right.equals("BOOLEAN")) {
            return "DOUBLE PRECISION";
        }
        return "VARCHAR";
    }

    private static Object toColumnValue(Object value) throws Exception {
        if (value instanceof Map || value instanceof List) {
            return Strings.toString(XContentFactory.jsonBuilder().value(value));
        }
        return value;
    }

    private static String esType(int sqlType) {
        switch (sqlType) {
            case Types.BIGINT:
            case Types.INTEGER:
            case Types.SMALLINT:
            case Types.TINYINT:
                return "long";
            case Types.DOUBLE:
            case Types.FLOAT:
            case Types.REAL:
            case Types.DECIMAL:
            case Types.NUMERIC:
                return "double";
            case Types.BOOLEAN:
                return "boolean";
            default:
                return "keyword";
        }
    }

    private static String quote(String identifier) {
        return '"' + identifier.replace("\"", "\"\"") + '"';
    }
}
