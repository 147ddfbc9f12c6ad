/*
 * Checks how the service maps logical index names to physical ones under the suffix _test and the
 * write prefix w_ set on the class, once for SQL reads and once for document writes.
 */
package com.garneno.search.es;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.garneno.search.EsTestSupport;
import com.garneno.search.dto.query.QuerySqlRequest;
import com.garneno.search.dto.update.InsertOrUpdateDocumentDTO;

import java.util.List;
import java.util.Map;

import org.elasticsearch.action.admin.indices.delete.DeleteIndexRequest;
import org.elasticsearch.action.support.IndicesOptions;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.client.indices.GetIndexRequest;
import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * RANDOM_PORT starts a real web server, so the endpoints are reached over HTTP.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = {"elasticsearch.index.suffix=_test", "elasticsearch.index.write-prefix=w_"})
class IndexNameTest extends EsTestSupport {

    @Test
    void sqlTableNameGetsTheSuffix() throws Exception {
        recreateIndex("goods_test", GOODS_INDEX);
        indexDocuments("goods_test", Map.of("brand", "suffixed", "price", 50));
        // The SQL names only goods, so getting back the row prepared in goods_test shows that the
        // table name was suffixed.
        Map<String, Object> response = post("/sql/query", new QuerySqlRequest("select brand from goods where price > 10", 10));
        assertEquals(List.of(Map.of("brand", "suffixed")), response.get("data"));
    }

    @Test
    void documentsGoToPrefixedAndSuffixedIndexUnlessTurnedOff() throws Exception {
        // Lenient options keep the delete from failing when either index is absent, so both exists
        // checks start from nothing.
        client.indices().delete(new DeleteIndexRequest("w_logs_test", "logs").indicesOptions(IndicesOptions.lenientExpandOpen()), RequestOptions.DEFAULT);
        InsertOrUpdateDocumentDTO documentDTO = new InsertOrUpdateDocumentDTO();
        documentDTO.setIndexName("logs");
        documentDTO.setInsertDocumentMap(List.of(Map.of("id", "1", "level", "info")));
        post("/update/insertOrUpdateDocuments", documentDTO);
        assertEquals(true, client.indices().exists(new GetIndexRequest("w_logs_test"), RequestOptions.DEFAULT));
        assertEquals(false, client.indices().exists(new GetIndexRequest("logs"), RequestOptions.DEFAULT));

        // With both flags at 0 the name is used as given, so the same documents now create logs.
        documentDTO.setAddWritePrefix(0);
        documentDTO.setAddEnvironmentSuffix(0);
        post("/update/insertOrUpdateDocuments", documentDTO);
        assertEquals(true, client.indices().exists(new GetIndexRequest("logs"), RequestOptions.DEFAULT));
    }
}
