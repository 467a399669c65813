/*
 * Reads and changes image servers. Every read path ends in fillSystemIds, which asks which systems
 * point to the server and stores their ids as text on it. Each returned server therefore costs one
 * extra query. The flag and path setters change the session-managed entity in place and save
 * nothing explicitly. Deleting a server first clears the systems' links to it. Device links live
 * in a separate table reached by native SQL. Invalid ids give null, FALSE or nothing, never an
 * exception.
 */
package com.galrivio.ilcore.dao.hibernate;

import com.galrivio.il.commons.dao.entity.config.IImageServer;
import com.galrivio.il.commons.dao.hibernate.BaseRepository;
import com.galrivio.ilcore.dao.IImageServerDAO;
import com.galrivio.ilcore.dao.entity.hibernate.config.ImageServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * Hibernate access to the image servers. A system points to its image server; the ids of those
 * systems are filled into every server read here.
 */
@Repository
@Transactional
public class ImageServerDAO extends BaseRepository<ImageServer> implements IImageServerDAO {

	@Override
	public List<IImageServer> getAll() {
		List<ImageServer> servers = getCurrentSession()
				.createQuery("SELECT i FROM ImageServer i ORDER BY i.id", ImageServer.class).getResultList();
		// One extra query per server fills in its system ids.
		servers.forEach(this::fillSystemIds);
		return new ArrayList<>(servers);
	}

	@Override
	public IImageServer getById(String id) {
		Short key = BaseDaoUtil.toShort(id);
		return key == null ? null : load(key);
	}

	@Override
	public List<IImageServer> getByIdList(List<String> idList) {
		List<Short> ids = BaseDaoUtil.toShorts(idList);
		// When no id is a valid short, an empty list is returned without running an IN query with
		// no values.
		if (ids.isEmpty()) {
			return Collections.emptyList();
		}
		List<ImageServer> servers = getCurrentSession()
				.createQuery("SELECT i FROM ImageServer i WHERE i.id IN (:ids) ORDER BY i.id", ImageServer.class)
				.setParameterList("ids", ids).getResultList();
		servers.forEach(this::fillSystemIds);
		return new ArrayList<>(servers);
	}

	@Override
	public IImageServer getByName(String name) {
		ImageServer server = getByUniqueField(ImageServer.class, "name", name);
		if (server != null) {
			// Only a found server gets its system ids.
			fillSystemIds(server);
		}
		return server;
	}

	@Override
	public IImageServer getBySystemId(String systemId) {
		Short key = BaseDaoUtil.toShort(systemId);
		if (key == null) {
			return null;
		}
		List<ImageServer> servers = getCurrentSession()
				.createQuery("SELECT s.imageServer FROM SystemConfig s WHERE s.id = :id", ImageServer.class)
				.setParameter("id", key).getResultList();
		// A system with no image server yields a null row, hence the second check.
		if (servers.isEmpty() || servers.get(0) == null) {
			return null;
		}
		fillSystemIds(servers.get(0));
		return servers.get(0);
	}

	@Override
	public IImageServer add(IImageServer imageServer) {
		ImageServer server = (ImageServer) imageServer;
		store(server);
		return server;
	}

	@Override
	public void addAll(List<IImageServer> imageServers) {
		// Adds the servers one by one in list order; a null list throws NullPointerException.
		imageServers.forEach(this::add);
	}

	@Override
	public IImageServer update(IImageServer imageServer) {
		ImageServer server = (ImageServer) imageServer;
		ImageServer stored = super.update(server);
		// The system ids are not a column; the caller's view of them is kept.
		stored.setSystemIds(server.getSystemIds());
		return stored;
	}

	@Override
	public Boolean delete(String id) {
		Short key = BaseDaoUtil.toShort(id);
		// An invalid or unknown id returns FALSE and deletes nothing.
		ImageServer server = key == null ? null : getCurrentSession().get(ImageServer.class, key);
		if (server == null) {
			return Boolean.FALSE;
		}
		// Runs before the delete so that no system is left pointing at the removed server.
		getCurrentSession().createQuery("UPDATE SystemConfig s SET s.imageServer = NULL WHERE s.imageServer.id = :id")
				.setParameter("id", key).executeUpdate();
		getCurrentSession().delete(server);
		return Boolean.TRUE;
	}

	@Override
	public void deleteImageServerDevices(String systemId) {
		Short key = BaseDaoUtil.toShort(systemId);
		if (key != null) {
			// A bulk native delete on the link table; entities already loaded in the session are
			// not updated by it, and an invalid system id deletes nothing.
			getCurrentSession().createNativeQuery("DELETE FROM system_image_server_device WHERE system_id = :systemId")
					.setParameter("systemId", key).executeUpdate();
		}
	}

	@Override
	public IImageServer deleteImageServerDevice(String systemId, String deviceId) {
		Short system = BaseDaoUtil.toShort(systemId);
		Short device = BaseDaoUtil.toShort(deviceId);
		// If either id is not a short, nothing is deleted and null is returned.
		if (system == null || device == null) {
			return null;
		}
		getCurrentSession()
				.createNativeQuery(
						"DELETE FROM system_image_server_device WHERE system_id = :systemId AND device_id = :deviceId")
				.setParameter("systemId", system).setParameter("deviceId", device).executeUpdate();
		// Reloads the system's server with fresh system ids; null if the system has no server.
		return getBySystemId(systemId);
	}

	@Override
	public IImageServer setLicenseRefreshFlag(String id, Boolean value) {
		// Goes through change, so an invalid or unknown id gives null and sets nothing.
		return change(id, server -> server.setLicenseRefresh(value));
	}

	@Override
	public IImageServer setShiftsRefreshFlag(String id, Boolean value) {
		return change(id, server -> server.setShiftsRefresh(value));
	}

	@Override
	public IImageServer setFullsizePath(String id, String fullsizePath) {
		return change(id, server -> server.setPathFullsize(fullsizePath));
	}

	@Override
	public IImageServer setThumbnailPath(String id, String thumbnailPath) {
		return change(id, server -> server.setPathThumbnail(thumbnailPath));
	}

	/**
	 * Changes a stored server; the change is written when the transaction ends.
	 */
	private IImageServer change(String id, Consumer<ImageServer> change) {
		// The server is loaded with its system ids before the consumer runs; the consumer is not
		// called when nothing is found.
		Short key = BaseDaoUtil.toShort(id);
		ImageServer server = key == null ? null : load(key);
		if (server != null) {
			change.accept(server);
		}
		return server;
	}

	private ImageServer load(Short id) {
		// get returns the session's managed instance, which is why changes made to it by change
		// need no explicit save.
		ImageServer server = getCurrentSession().get(ImageServer.class, id);
		if (server != null) {
			fillSystemIds(server);
		}
		return server;
	}

	private void fillSystemIds(ImageServer server) {
		// Ordered by system id, so the ids come out in a fixed order.
		List<Short> ids = getCurrentSession()
				.createQuery("SELECT s.id FROM SystemConfig s WHERE s.imageServer.id = :id ORDER BY s.id", Short.class)
				.setParameter("id", server.getId()).getResultList();
		Set<String> systemIds = new LinkedHashSet<>();
		// Ids become text in the same order, e.g. 3 and 5 give {"3", "5"}; a server no system uses
		// gets an empty set.
		ids.forEach(systemId -> systemIds.add(String.valueOf(systemId)));
		server.setSystemIds(systemIds);
	}
}
