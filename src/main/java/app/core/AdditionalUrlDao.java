package app.core;

import app.core.Model;
import java.util.ArrayList;
import de.daldazo.avacar.model.car.CarDocument;
import de.daldazo.avacar.persistence.AvaCarDatabase;

import java.io.File;
import java.text.MessageFormat;
import java.util.List;

/**
 * The additional_url DAO that AvaCarDatabase hands out as getCapabilityDao(); its Room
 * implementation is AdditionalUrlDaoImpl.
 */
public abstract class AdditionalUrlDao extends TimestampHolderDao<AdditionalUrl> {

    /**
     * Looks the DAO up through the database instance on every call instead of keeping a reference.
     */
    public static AdditionalUrlDao getInstance() {
        return AvaCarDatabase.requireInstance().getCapabilityDao();
    }

    @Override
    protected String getTableName() {
        return  "additional_url";
    }

    /**
     * Only SERVICE_AND_DATE yields a key, in the form "<type value>_<referenced row>"; every other
     * type gives "". MessageFormat formats numeric arguments by locale rather than toString.
     */
    public String buildKey(AdditionalUrl entry) {
        switch(entry.getRefType()) {
            case SERVICE_AND_DATE:
                String pattern = "{0}_{1}";
                // Both arguments are turned into strings with String.valueOf before formatting, so
                // a refFk of 12345 appears as 12345 with no digit grouping.
                return MessageFormat.format(pattern, String.valueOf(AdditionalUrl.EntryType.SERVICE_AND_DATE.getValue()), String.valueOf(entry.getRefFk()));
        }
        return "";
    }

    public abstract List<AdditionalUrl> getAll();

    public abstract void refresh();

    public abstract List<AdditionalUrl> findByType(AdditionalUrl.EntryType entryType);

    public abstract List<AdditionalUrl> findByTypeAndDate(AdditionalUrl.EntryType entryType, long carID);

    /**
     * Each row goes through deleteEntry, so its image file is deleted along with it; a type with
     * no rows does nothing.
     */
    public void deleteAllByType(AdditionalUrl.EntryType entryType) {
        List<AdditionalUrl> list = findByType(entryType);
        for (AdditionalUrl key : list) {
            deleteEntry(key);
        }
    }

    public abstract AdditionalUrl findById(long id);

    @Override
    abstract long computeTimestamp(long carID);

    /**
     * A null entry or an empty url skips the file deletion, but the entry is still passed on.
     * super is named explicitly because this class's deleteAndLog calls back into deleteEntry, and
     * calling it here would recurse without end.
     */
    public int deleteEntry(AdditionalUrl entry) {
        if(entry != null && TextHelper.hasText(entry.getUrl())) {
            CameraFileStore.deleteImage(new File(entry.getUrl()));
        }
        return super.deleteAndLog(entry);
    }

    @Override
    public String describe(AdditionalUrl timestampHolder) {
        return buildKey(timestampHolder);
    }

    @Override
    protected boolean hasDuration() {
        return true;
    }

    @Override
    public int deleteAndLog(AdditionalUrl timestampHolder) {
        return deleteEntry(timestampHolder);
    }

    abstract int updateModel(Model model);
    abstract long insertModel(Model model);
    abstract int deleteModel(Model model);
    public abstract int delete(AdditionalUrl value);

    /**
     * The CarDocument store (trip-note photos) over additional_url rows: url = file path (title),
     * reftype = category, reffk = the referenced row (createdAt, e.g. the trip id), creationTime =
     * updatedAt, comment = description; rows written here are not yet on the server (server_id -1).
     */
    public List<CarDocument> getDocuments(CarDocument.DocumentCategory category, long refId) {
        // The category name must match an EntryType constant name exactly; otherwise valueOf
        // throws IllegalArgumentException.
        return toDocuments(findByTypeAndDate(AdditionalUrl.EntryType.valueOf(category.name()), refId));
    }

    public List<CarDocument> getByCategory(CarDocument.DocumentCategory category) {
        return toDocuments(findByType(AdditionalUrl.EntryType.valueOf(category.name())));
    }

    public long insert(CarDocument document) {
        // The generated id is written back into the document, so a later update or delete of the
        // same object refers to the new row.
        long id = insertModel(toUrl(document));
        document.setId(id);
        return id;
    }

    /** The backup services' form; these rows have no revision and no listeners. */
    public int update(CarDocument document, boolean versioned, boolean notify) {
        // Both flags are ignored; this is the same as update(document).
        return update(document);
    }

    public int update(CarDocument document) {
        return updateModel(toUrl(document));
    }

    public int delete(CarDocument document) {
        return delete(toUrl(document));
    }

    /** The additional_url row with this id as a CarDocument, null when there is none. */
    public CarDocument findDocument(long id) {
        AdditionalUrl url = findById(id);
        return url == null ? null : toDocuments(java.util.Collections.singletonList(url)).get(0);
    }

    /**
     * The server id is always set to -1. Enums are converted by constant name: null stays null,
     * and a name with no matching constant throws IllegalArgumentException.
     */
    private static AdditionalUrl toUrl(CarDocument document) {
        AdditionalUrl url = new AdditionalUrl();
        url.setId(document.getId());
        url.setServerId(-1);
        url.setCreationTime(document.getUpdatedAt());
        url.setType(document.getFileType() == null ? null : AdditionalUrl.ContentKind.valueOf(document.getFileType().name()));
        url.setRefType(document.getCategory() == null ? null : AdditionalUrl.EntryType.valueOf(document.getCategory().name()));
        url.setRefFk(document.getCreatedAt());
        url.setUrl(document.getTitle());
        url.setComment(document.getDescription());
        return url;
    }

    /**
     * The inverse of toUrl, except that the server id is not carried over; an empty input list
     * gives an empty result.
     */
    private static List<CarDocument> toDocuments(List<AdditionalUrl> urls) {
        List<CarDocument> documents = new ArrayList<>();
        for (AdditionalUrl url : urls) {
            CarDocument document = new CarDocument();
            document.setId(url.getId());
            document.setUpdatedAt(url.getCreationTime());
            document.setFileType(url.getType() == null ? null : CarDocument.FileType.valueOf(url.getType().name()));
            document.setCategory(url.getRefType() == null ? null : CarDocument.DocumentCategory.valueOf(url.getRefType().name()));
            document.setCreatedAt(url.getRefFk());
            document.setTitle(url.getUrl());
            document.setDescription(url.getComment());
            documents.add(document);
        }
        return documents;
    }
}
