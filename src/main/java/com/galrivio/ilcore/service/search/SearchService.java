/*
 * Fronts the search features of the API by routing each query to the ISearchStrategy bean whose
 * name equals the query's type. The strategy's search, count or export result is then turned into
 * the API's result types. Search rows are enriched by ObjectDataMapper in the caller's locale, and
 * export rows are fed one by one to a CSV parser taken from the provider. An unreachable DACQ is
 * reported as ConnectionFailureException and a bad or unknown type as
 * ParameterValidationException. The saved-query operations always throw
 * UnsupportedOperationException.
 */
package com.galrivio.ilcore.service.search;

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
import com.galrivio.il.commons.objects.dto.ObjectDataExportDTO;
import com.galrivio.ilcore.service.search.executor.ISearchStrategy;
import com.galrivio.ilcore.util.ObjectDataMapper;
import com.galrivio.ilcore.util.convertor.UnitConverter;
import com.galrivio.ilcore.util.csv.BaseCSVParser;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.management.ServiceNotFoundException;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * Runs searches, counts and exports in DACQ through the search strategy bean named like the query
 * type (e.g. "byBarcode", "byOverMax", "byUserDefinedField"), which validates the query and calls
 * DACQ. The rows found are completed from the system configuration by {@link ObjectDataMapper};
 * exports are written as CSV by the "csv" parser.
 */
@Service
public class SearchService implements ISearchService {

    private static final Logger LOG = LoggerFactory.getLogger(SearchService.class);

    @Autowired
    private Map<String, ISearchStrategy> strategies;

    @Autowired
    private ObjectDataMapper objectDataMapper;

    /**
     * Resolved through getObject on each export instead of being injected as a single instance.
     */
    @Autowired
    @Qualifier("csv")
    private ObjectProvider<BaseCSVParser> csvParsers;

    /** Host name that clients use to reach this server; empty means the local host name. */
    @Value("${server.host:}")
    private String serverHost;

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
     * Searches in DACQ. Gives the localized validation errors without searching when the query is
     * invalid, and null when DACQ answered with an error.
     *
     * @param query  the query
     * @param params paging and sorting (size, offset, sortAttribute, sortDirection)
     * @param locale the locale of messages and date labels
     * @throws BaseException ParameterValidationException for a missing or unknown query type,
     *                       ConnectionFailureException when DACQ cannot be reached
     */
    @Override
    public SearchResultDTO getSearchResults(SearchQueryDTO query, Map<String, String> params, String locale) throws BaseException {
        // Resolving the strategy first means a missing or unknown type fails with
        // ParameterValidationException before DACQ is contacted.
        ISearchStrategy strategy = getStrategy(query);
        try {
            // Default search options and a null fourth argument are passed. toResult keeps
            // results, errors and total, and gives null when the strategy returned null.
            SearchResultDTO result = toResult(strategy.search(query, new SearchOptionsDTO(), params, null, locale));
            if (result != null && result.getResults() != null) {
                // Each row is updated in place with system configuration data in the request
                // locale before it is returned.
                result.getResults().forEach(row -> objectDataMapper.updateActivityTableDTOFromSearch(row, locale));
            }
            return result;
        } catch (ServiceNotFoundException e) {
            // The checked ServiceNotFoundException from the strategy is rethrown as the API's
            // ConnectionFailureException.
            throw new ConnectionFailureException("DACQ could not be reached for the search", e);
        }
    }

    /**
     * Counts the search results in DACQ; same rules as getSearchResults.
     *
     * @param query  the query
     * @param params paging and sorting (size, offset, sortAttribute, sortDirection)
     * @param locale the locale of messages and date labels
     * @throws BaseException ParameterValidationException for a missing or unknown query type,
     *                       ConnectionFailureException when DACQ cannot be reached
     */
    @Override
    public SearchResultDTO getSearchResultCount(SearchQueryDTO query, Map<String, String> params, String locale) throws BaseException {
        ISearchStrategy strategy = getStrategy(query);
        try {
            // Same routing and error mapping as getSearchResults, but no rows are passed through
            // ObjectDataMapper.
            return toResult(strategy.searchResultCount(query, new SearchOptionsDTO(), params, null, locale));
        } catch (ServiceNotFoundException e) {
            throw new ConnectionFailureException("DACQ could not be reached for the search count", e);
        }
    }

    /**
     * Exports the results of the export query into a CSV file, one row per object, in the unit system
     * of the query ("unitSystemType") or else the configured one. Gives null when nothing matched; the
     * caller deletes the file.
     *
     * @throws BaseException ParameterValidationException for an invalid query, ConnectionFailureException
     *                       when DACQ gave no export data
     */
    @Override
    public File searchExport(SearchExportDTO exportDetails, Map<String, String> params, String locale)
            throws BaseException, IOException {
        // Checks run in this order: missing query, no export data, DACQ errors, no matching rows.
        // Only the last gives null instead of an exception.
        if (exportDetails == null || exportDetails.getQuery() == null) {
            throw new ParameterValidationException("The export query is missing");
        }
        SearchQueryDTO query = exportDetails.getQuery();
        ExportCrossModuleDTO data = getStrategy(query).export(query, new SearchOptionsDTO(), params, null, locale);
        if (data == null) {
            throw new ConnectionFailureException("Could not get the export data from DACQ");
        }
        if (!CollectionUtils.isEmpty(data.getErrors())) {
            // All DACQ error messages go into one exception; for example, messages "a" and "b"
            // give "a; b".
            throw new ParameterValidationException(data.getErrors().stream().map(SearchErrorDTO::getMessage)
                    .collect(Collectors.joining("; ")));
        }
        if (CollectionUtils.isEmpty(data.getResults())) {
            return null;
        }
        // A non-null unitSystemType value in the query wins; otherwise the configured distance
        // unit type is used.
        String unitSystemType = query.getValues() != null && query.getValues().get("unitSystemType") != null
                ? query.getValues().get("unitSystemType") : UnitConverter.getCurrentConfigDistanceUnitType();
        BaseCSVParser csv = csvParsers.getObject();
        int rowNumber = 0;
        for (ObjectDataExportDTO row : data.getResults()) {
            // Pre-increment numbers rows from 1. After the loop rowNumber equals the number of
            // rows passed to the parser, which the log sets beside DACQ's total count.
            csv.addCsvValues(row, locale, unitSystemType, exportDetails.getOptions(), exportDetails.getPreferences(), ++rowNumber);
        }
        LOG.info("Exporting {} of {} objects", rowNumber, data.getTotalCount());
        return csv.createCsvFile(locale, exportDetails.getPreferences());
    }

    /**
     * Gives the configured server host ("server.host"), else the local host name.
     */
    @Override
    public String getServerHostFromConfig() {
        // A blank value counts as unset; a set value is trimmed, so " host1 " gives "host1".
        if (!StringUtils.isBlank(serverHost)) {
            return serverHost.trim();
        }
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            LOG.warn("Could not read the local host name: {}", e.getMessage());
            // Falls back to the literal localhost when the local name cannot be resolved, so
            // callers always get a non-null host.
            return "localhost";
        }
    }

    private ISearchStrategy getStrategy(SearchQueryDTO query) throws ParameterValidationException {
        // A null query is reported the same way as a blank type.
        if (query == null || StringUtils.isBlank(query.getType())) {
            throw new ParameterValidationException("The search type is missing");
        }
        ISearchStrategy strategy = strategies.get(query.getType());
        if (strategy == null) {
            throw new ParameterValidationException("Unknown search type " + query.getType());
        }
        return strategy;
    }

    private static SearchResultDTO toResult(SearchCrossModuleDTO data) {
        if (data == null) {
            return null;
        }
        SearchResultDTO result = new SearchResultDTO();
        result.setResults(data.getResults());
        result.setErrors(data.getErrors());
        // A null total from DACQ becomes 0, so the long total is always set.
        result.setTotal(data.getTotalCount() == null ? 0L : data.getTotalCount());
        return result;
    }
}
