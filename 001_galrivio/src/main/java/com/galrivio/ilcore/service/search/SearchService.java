package com.galrivio.ilcore.service.search;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.galrivio.ap.global.exception.BaseException;
import com.galrivio.ap.global.exception.ConnectionFailureException;
import com.galrivio.ap.global.exception.ParameterValidationException;
import com.galrivio.as.models.common.v1.search.SearchErrorDTO;
import com.galrivio.as.models.common.v1.search.SearchResultDTO;
import com.galrivio.as.models.enterprise.v1.SearchExportDTO;
import com.galrivio.as.models.enterprise.v1.SearchQueryDTO;
import com.galrivio.il.commons.model.global.search.ExportCrossModuleDTO;
import com.galrivio.il.commons.model.global.search.SavedQueryDTO;
import com.galrivio.il.commons.model.global.search.SearchCrossModuleDTO;
import com.galrivio.il.commons.model.global.search.SearchOptionsDTO;
import com.galrivio.ilcore.config.IServicesProperties;
import com.galrivio.ilcore.service.search.executor.ISearchStrategy;
import com.galrivio.ilcore.service.search.util.SearchServiceUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.management.ServiceNotFoundException;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * Runs searches, counts and exports in DACQ. A query type that has a search strategy bean of the same
 * name (e.g. "byOverMax") is validated and sent by that strategy; any other type is sent as it is to
 * the DACQ path of the type without its "by" prefix (e.g. "byBarcode" to /search/by/barcode).
 */
@Service
public class SearchService implements ISearchService {

    private static final Logger LOG = LoggerFactory.getLogger(SearchService.class);

    private static final String API_V1_PATH = "/fa/api/v1";

    @Autowired
    private Map<String, ISearchStrategy> strategies;

    @Autowired
    private ISearchRestService searchRestService;

    @Autowired
    private IServicesProperties configuration;

    /** Host name that clients use to reach this server; empty means the local host name. */
    @Value("${server.host:}")
    private String serverHost;

    private final ObjectMapper mapper = new ObjectMapper();

    /**
     * Saved queries are not kept by this service.
     */
    @Override
    public void addSavedQuery(SavedQueryDTO savedQueryDTO, String token) throws BaseException {
        throw new UnsupportedOperationException("Saved queries are not offered");
    }

    /**
     * Saved queries are not kept by this service.
     */
    @Override
    public void updateSavedQuery(String id, SavedQueryDTO savedQueryDTO, String token) throws BaseException {
        throw new UnsupportedOperationException("Saved queries are not offered");
    }

    /**
     * Saved queries are not kept by this service.
     */
    @Override
    public List<SavedQueryDTO> getAll(String exceptQueryId, String token) throws BaseException {
        throw new UnsupportedOperationException("Saved queries are not offered");
    }

    /**
     * Saved queries are not kept by this service.
     */
    @Override
    public SavedQueryDTO getOneById(Integer id, String token) throws BaseException {
        throw new UnsupportedOperationException("Saved queries are not offered");
    }

    /**
     * Saved queries are not kept by this service.
     */
    @Override
    public void deleteOneById(Integer id) throws BaseException {
        throw new UnsupportedOperationException("Saved queries are not offered");
    }

    /**
     * Searches in DACQ. Returns the validation errors without searching when the query is invalid,
     * and null when DACQ answered with an error.
     *
     * @param query  the query
     * @param params paging and sorting (size, offset, sortAttribute, sortDirection)
     * @param locale the locale of messages and date labels
     * @throws BaseException ParameterValidationException without a query type, ConnectionFailureException
     *                       when DACQ cannot be reached
     */
    @Override
    public SearchResultDTO getSearchResults(SearchQueryDTO query, Map<String, String> params, String locale) throws BaseException {
        ISearchStrategy strategy = getStrategy(query);
        try {
            SearchCrossModuleDTO data = strategy != null
                    ? strategy.search(query, new SearchOptionsDTO(), params, null, locale)
                    : searchRestService.getSearchDataFromDACQ(createUrl("/search/by/", query, params), query, locale);
            return toResult(data);
        } catch (ServiceNotFoundException e) {
            throw new ConnectionFailureException("DACQ could not be reached for the search", e);
        }
    }

    /**
     * Counts the search results in DACQ; same rules as getSearchResults.
     *
     * @param query  the query
     * @param params paging and sorting (size, offset, sortAttribute, sortDirection)
     * @param locale the locale of messages and date labels
     * @throws BaseException ParameterValidationException without a query type, ConnectionFailureException
     *                       when DACQ cannot be reached
     */
    @Override
    public SearchResultDTO getSearchResultCount(SearchQueryDTO query, Map<String, String> params, String locale) throws BaseException {
        ISearchStrategy strategy = getStrategy(query);
        try {
            SearchCrossModuleDTO data = strategy != null
                    ? strategy.searchResultCount(query, new SearchOptionsDTO(), params, null, locale)
                    : searchRestService.getSearchDataFromDACQ(createUrl("/search/count/by/", query, params), query, locale);
            return toResult(data);
        } catch (ServiceNotFoundException e) {
            throw new ConnectionFailureException("DACQ could not be reached for the search count", e);
        }
    }

    /**
     * Exports the results of the export query to a CSV file (one column per result field, header
     * first). Returns null when nothing matched; the caller deletes the file.
     *
     * @throws BaseException ParameterValidationException for an invalid query, ConnectionFailureException
     *                       when DACQ gave no export data
     */
    @Override
    public File searchExport(SearchExportDTO exportDetails, Map<String, String> params, String locale)
            throws BaseException, IOException {
        if (exportDetails == null || exportDetails.getQuery() == null) {
            throw new ParameterValidationException("The export query is missing");
        }
        SearchQueryDTO query = exportDetails.getQuery();
        ISearchStrategy strategy = getStrategy(query);
        ExportCrossModuleDTO data = strategy != null
                ? strategy.export(query, new SearchOptionsDTO(), params, null, locale)
                : searchRestService.getExportDataFromDACQ(createUrl("/export/by/", query, params), query);
        if (data == null) {
            throw new ConnectionFailureException("Could not get the export data from DACQ");
        }
        if (!CollectionUtils.isEmpty(data.getErrors())) {
            throw new ParameterValidationException(data.getErrors().stream().map(SearchErrorDTO::getMessage)
                    .collect(Collectors.joining("; ")));
        }
        if (CollectionUtils.isEmpty(data.getResults())) {
            return null;
        }
        return writeCsv(data.getResults());
    }

    /**
     * Gives the configured server host ("server.host"), else the local host name.
     */
    @Override
    public String getServerHostFromConfig() {
        if (!StringUtils.isBlank(serverHost)) {
            return serverHost.trim();
        }
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            LOG.warn("Could not read the local host name: {}", e.getMessage());
            return "localhost";
        }
    }

    private ISearchStrategy getStrategy(SearchQueryDTO query) throws ParameterValidationException {
        if (query == null || StringUtils.isBlank(query.getType())) {
            throw new ParameterValidationException("The search type is missing");
        }
        return strategies.get(query.getType());
    }

    private String createUrl(String path, SearchQueryDTO query, Map<String, String> params) {
        String type = StringUtils.removeStart(query.getType(), "by").toLowerCase();
        return SearchServiceUtil.createSearchUrl(configuration.getDacqUrl() + API_V1_PATH + path + type,
                query.getValues(), params, null);
    }

    private static SearchResultDTO toResult(SearchCrossModuleDTO data) {
        if (data == null) {
            return null;
        }
        SearchResultDTO result = new SearchResultDTO();
        result.setResults(data.getResults());
        result.setErrors(data.getErrors());
        result.setTotal(data.getTotalCount() == null ? 0L : data.getTotalCount());
        return result;
    }

    @SuppressWarnings("unchecked")
    private File writeCsv(List<?> results) throws IOException {
        List<Map<String, Object>> rows = new ArrayList<>();
        Set<String> columns = new LinkedHashSet<>();
        for (Object result : results) {
            Map<String, Object> row = mapper.convertValue(result, Map.class);
            rows.add(row);
            columns.addAll(row.keySet());
        }
        File file = File.createTempFile("search-export-", ".csv");
        try (BufferedWriter writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
            writer.write(columns.stream().map(StringEscapeUtils::escapeCsv).collect(Collectors.joining(",")));
            writer.newLine();
            for (Map<String, Object> row : rows) {
                List<String> cells = new ArrayList<>();
                for (String column : columns) {
                    cells.add(StringEscapeUtils.escapeCsv(toCell(row.get(column))));
                }
                writer.write(String.join(",", cells));
                writer.newLine();
            }
        }
        return file;
    }

    private String toCell(Object value) throws IOException {
        if (value == null) {
            return "";
        }
        if (value instanceof Map || value instanceof List) {
            return mapper.writeValueAsString(value);
        }
        return value.toString();
    }
}
