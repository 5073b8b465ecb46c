/*
 * Stores collected behaviour records (sessions, locations, operations, app, user and equipment
 * info) through per-class DAOs from CollectDataOrmUtil, and deletes or reads them back in bulk.
 * Session, location and operation saves happen only while CollectConfig reports collection as
 * enabled. After each such save, the code recounts that table and starts CollectService for the
 * matching UploadInfoType once the count reaches its threshold. Every database call catches
 * SQLException and only prints it, so callers learn of a failure only through a null from the list
 * getters. All calls share the one Context held by the instance.
 */
package com.jh.common.collect;

import android.content.Context;
import android.content.Intent;

import java.sql.SQLException;
import java.util.List;

/**
 * 操作本地数据库的采集数据，并在数量达到上限时启动上传
 */
public class DBCollectOperation {

	private Context context;
	/**
	 * Created lazily by getInstance; the constructor is public, so other instances holding
	 * different contexts can exist alongside this one.
	 */
	private static DBCollectOperation instance = null;

	/**
	 * These constants match the DTO class names, but nothing in this class reads them.
	 */
	public static final String BehaviourSessionDTO = "BehaviourSessionDTO";
	public static final String BEHAVIOURLOCATIONDTO = "BehaviourLocationDTO";
	public static final String BEHAVIOUROPERATEDTO = "BehaviourOperateDTO";
	public static final String BEHAVIOURAPPINFODTO = "BehaviourAppInfoDTO";
	public static final String BEHAVIOURUSERINFODTO = "BehaviourUserInfoDTO";
	public static final String BEHAVIOUREQUIPMENTINFODTO = "BehaviourEquipmentInfoDTO";

	// 上传数据 登录最大值
	private static final long loginUploadMaxSize = 5;
	// 上传数据 位置最大值
	private static final long locationUploadMaxSize = 50;
	// 上传数据 操作最大值
	private static final long operationUploadMaxSize = 500;

	/**
	 * The context passed on the first call is kept for the life of the instance; later calls
	 * ignore their argument and return the same object.
	 */
	public static DBCollectOperation getInstance(Context context) {
		if (instance == null) {
			instance = new DBCollectOperation(context);
		}
		return instance;
	}

	public DBCollectOperation(Context context) {
		this.context = context;
	}

	/**
	 * 保存应用信息
	 * 
	 * @param session
	 *            应用信息
	 */
	public void saveAppInfo(BehaviourAppInfoDTO session) {
		try {
			CollectDataOrmUtil.getInstance(context)
					.getDao4class(BehaviourAppInfoDTO.class).create(session);
		} catch (SQLException e) {

			e.printStackTrace();
		}
	}

	/**
	 * 删除本地保存应用信息
	 * 
	 * @param behaviourAppInfoDTO
	 */
	public void delBehaviourAppInfoDTO(
			List<BehaviourAppInfoDTO> behaviourAppInfoDTO) {
		try {
			CollectDataOrmUtil.getInstance(context)
					.getDao4class(BehaviourAppInfoDTO.class)
					.delete(behaviourAppInfoDTO);
		} catch (SQLException e) {

			e.printStackTrace();
		}
	}

	/**
	 * 保存用户信息
	 * 
	 * @param session
	 *            用户信息
	 */
	public void saveUserInfo(BehaviourUserInfoDTO session) {
		try {
			CollectDataOrmUtil.getInstance(context)
					.getDao4class(BehaviourUserInfoDTO.class).create(session);
		} catch (SQLException e) {

			e.printStackTrace();
		}
	}

	/**
	 * 删除本地保存用户信息
	 * 
	 * @param behaviourUserInfoDTO
	 */
	public void delBehaviourUserInfo(List<BehaviourUserInfoDTO> behaviourUserInfoDTO) {
		try {
			CollectDataOrmUtil.getInstance(context)
					.getDao4class(BehaviourUserInfoDTO.class)
					.delete(behaviourUserInfoDTO);
		} catch (SQLException e) {

			e.printStackTrace();
		}
	}
	
	/**
	 * 保存设备信息
	 * 
	 * @param session
	 *            设备信息
	 */
	public void saveEquipmentInfo(BehaviourEquipmentInfoDTO session) {
		try {
			CollectDataOrmUtil.getInstance(context)
					.getDao4class(BehaviourEquipmentInfoDTO.class)
					.create(session);
		} catch (SQLException e) {

			e.printStackTrace();
		}
	}

	/**
	 * 删除本地保存设备信息
	 * 
	 * @param behaviourEquipmentInfoDTO
	 */
	public void delBehaviourEquipmentInfo(List<BehaviourEquipmentInfoDTO> behaviourEquipmentInfoDTO) {
		try {
			CollectDataOrmUtil.getInstance(context)
					.getDao4class(BehaviourEquipmentInfoDTO.class)
					.delete(behaviourEquipmentInfoDTO);
		} catch (SQLException e) {

			e.printStackTrace();
		}
	}

	

	/**
	 * @Title: saveLoginInfo
	 * @Description: 保存登录信息到登录表
	 * @param session
	 * @return void
	 */
	public void saveLoginInfo(BehaviourSessionDTO session) {
		// When collection is disabled, the record is dropped silently, with no write and no upload
		// check.
		if (CollectConfig.isUserDataCollectionEnabled()) {
			try {

				CollectDataOrmUtil.getInstance(context)
						.getDao4class(BehaviourSessionDTO.class).create(session);
				// 保存信息之后检测是否需要自动上传
				checkUploadForLogin();
			} catch (SQLException e) {

				e.printStackTrace();
			}
		}

	}

	/**
	 * @Title: delLoginInfo
	 * @Description: 删除保存的登录数据
	 * @param BehaviourSessionDTOs
	 * @return void
	 */
	public void delLoginInfo(List<BehaviourSessionDTO> BehaviourSessionDTOs) {
		// A failed delete is only printed, so the rows stay in the table and are counted again by
		// the next checkUploadForLogin.
		try {
			CollectDataOrmUtil.getInstance(context)
					.getDao4class(BehaviourSessionDTO.class)
					.delete(BehaviourSessionDTOs);
			System.out.println("我要删除，谢谢");

		} catch (SQLException e) {

			e.printStackTrace();
			System.out.println("e.printStackTrace():" + e.getMessage());
		}
	}

	/**
	 * @Title: saveLocationInfo
	 * @Description: 保存位置信息到本地数据库中
	 * @param location
	 * @return void
	 */
	public void saveLocationInfo(BehaviourLocationDTO location) {
		// Same gate as saveLoginInfo; a disabled switch means no write and no location upload
		// check.
		if (CollectConfig.isUserDataCollectionEnabled()) {
			try {
				CollectDataOrmUtil.getInstance(context)
						.getDao4class(BehaviourLocationDTO.class).create(location);
				// 保存信息之后检测是否需要自动上传
				checkUploadForLocation();
			} catch (SQLException e) {

				e.printStackTrace();
			}
		}

	}

	/**
	 * 删除本地保存位置信息
	 * 
	 * @param behaviourLocationDTO
	 */
	public void delBehaviourLocationDTO(List<BehaviourLocationDTO> behaviourLocationDTO) {
		try {
			CollectDataOrmUtil.getInstance(context)
					.getDao4class(BehaviourLocationDTO.class)
					.delete(behaviourLocationDTO);
		} catch (SQLException e) {

			e.printStackTrace();
		}
	}

	/**
	 * @Title: saveOperatorInfo
	 * @Description: 保存操作数据
	 * @param operation
	 * @return void
	 */
	public void saveOperatorInfo(BehaviourOperateDTO operation) {
		// Only saves made through this gate are followed by checkUploadForOperation, so the
		// operation count is checked on every successful write.
		if (CollectConfig.isUserDataCollectionEnabled()) {
			try {
				CollectDataOrmUtil.getInstance(context)
						.getDao4class(BehaviourOperateDTO.class).create(operation);
				// 保存信息之后检测是否需要自动上传
				checkUploadForOperation();
			} catch (SQLException e) {

				e.printStackTrace();
			}
		}
	}

	/**
	 * @Title: delOperatorInfo
	 * @Description: 清除操作数据
	 * @param behaviourOperateDTO
	 * @return void
	 */
	public void delOperatorInfo(List<BehaviourOperateDTO> behaviourOperateDTO) {
		try {
			CollectDataOrmUtil.getInstance(context)
					.getDao4class(BehaviourOperateDTO.class).delete(behaviourOperateDTO);
		} catch (SQLException e) {

			e.printStackTrace();
		}
	}

	/**
	 * @Title: saveError
	 * @Description: 将获取异常信息同步到本地数据库
	 * @param errorSession
	 * @return void
	 */
	public void saveError(BehaviourSessionDTO errorSession) {
		// 错误信息存入登录表

		try {
			// Unlike saveLoginInfo, this write ignores the collection switch and runs no upload
			// check. Error rows therefore count toward the login threshold only when the next
			// saveLoginInfo checks it.
			CollectDataOrmUtil.getInstance(context)
					.getDao4class(BehaviourSessionDTO.class).create(errorSession);
		} catch (SQLException e) {

			e.printStackTrace();
		}

	}

	/**
	 * @Title: startUpload
	 * @Description: 启动上传服务
	 * @return void
	 */
	public void startUpload() {
		// Starts CollectService with a plain Intent that names no UploadInfoType, unlike the check
		// methods, which go through CollectService.startCollectService.
		Intent upLoadIntent = new Intent(context, CollectService.class);
		context.startService(upLoadIntent);
	}

	/**
	 * @Title: getLoginList
	 * @Description: 获取登录信息
	 * @return 登录信息列表，查询失败时为 null
	 */
	public List<BehaviourSessionDTO> getLoginList() {
		// m stays null if the query throws, so callers can tell a failed query (null) from an
		// empty table (empty list).
		List<BehaviourSessionDTO> m = null;
		try {
			m = CollectDataOrmUtil.getInstance(context)
					.getDao4class(BehaviourSessionDTO.class).queryForAll();
		} catch (SQLException e) {

			e.printStackTrace();
		}
		return m;
	}

	/**
	 * @Title: getLocationList
	 * @Description: 获取位置信息
	 * @return 位置信息列表，查询失败时为 null
	 */
	public List<BehaviourLocationDTO> getLocationList() {
		List<BehaviourLocationDTO> m = null;
		try {
			m = CollectDataOrmUtil.getInstance(context)
					.getDao4class(BehaviourLocationDTO.class).queryForAll();
		} catch (SQLException e) {

			e.printStackTrace();
		}
		return m;
	}

	/**
	 * @Title: getOperationList
	 * @Description: 获取操作信息
	 * @return 操作信息列表，查询失败时为 null
	 */
	public List<BehaviourOperateDTO> getOperationList() {
		List<BehaviourOperateDTO> m = null;
		try {
			m = CollectDataOrmUtil.getInstance(context)
					.getDao4class(BehaviourOperateDTO.class).queryForAll();
		} catch (SQLException e) {

			e.printStackTrace();
		}
		return m;
	}

	/**
	 * @Title: checkUploadForLogin
	 * @Description: 检测是否要上传登录数据
	 * @return void
	 */
	private void checkUploadForLogin() {
		// Loads every session row just to count it; a null list from a failed query is treated as
		// below the threshold, so no upload starts.
		List<BehaviourSessionDTO> list = getLoginList();
		System.out.println("1111111111111111111");
		System.out.println("LoginSize:" + (list == null ? 0 : list.size()));
		if (list != null && list.size() >= loginUploadMaxSize) {
			System.out.println("22222222222222");
			CollectService.startCollectService(context,
					UploadInfoType.login);
		}
	}

	/**
	 * @Title: checkUploadForLocation
	 * @Description: 检测是否要上传位置数据
	 * @return void
	 */
	private void checkUploadForLocation() {
		List<BehaviourLocationDTO> list = getLocationList();
		System.out.println("1111111111111111111");
		System.out.println("LocationSize:" + (list == null ? 0 : list.size()));
		// With a threshold of 50, the save that brings the table to 50 rows is the first to start
		// a location upload.
		if (list != null && list.size() >= locationUploadMaxSize) {
			System.out.println("22222222222222");
			CollectService.startCollectService(context,
					UploadInfoType.location);
		}
	}

	/**
	 * @Title: checkUploadForOperation
	 * @Description: 检测是否要上传操作数据
	 * @return void
	 */
	private void checkUploadForOperation() {
		List<BehaviourOperateDTO> list = getOperationList();
		System.out.println("1111111111111111111");
		System.out.println("OperationSize:" + (list == null ? 0 : list.size()));
		// With a threshold of 500, the table must reach 500 operation rows before an upload
		// starts. Each check before that still loads the whole table.
		if (list != null && list.size() >= operationUploadMaxSize) {
			System.out.println("22222222222222");
			CollectService.startCollectService(context,
					UploadInfoType.operation);
		}
	}

	/**
	 * Tells CollectService which table to upload; each check method passes the value matching its
	 * own table.
	 */
	public enum UploadInfoType {
		login, location, operation
	}

}
