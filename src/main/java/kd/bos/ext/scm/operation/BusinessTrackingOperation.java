/*
 * Opens the business-tracking form for one bill, or for one entry row of a bill, chosen on a list
 * or bill view. initialize parses the operation's JSON settings into opParameter. After the base
 * operation succeeds, invokeOperation works out the entity name, bill id, bill number and optional
 * entry id from the current view. It then calls showForm, which builds a page id with
 * generatePageForListOp and opens the tracker in a new main tab with those values as parameters.
 * Each validation failure shows a tip and returns the operation result without opening anything.
 */
package kd.bos.ext.scm.operation;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.bill.BillModel;
import kd.bos.mvc.bill.BillView;
import kd.bos.mvc.list.ListView;

/**
 * 业务追踪操作插件。
 * Business tracking operation plugin.
 */
public final class BusinessTrackingOperation extends FormOperate {

	private static final Log log = LogFactory.getLog(BusinessTrackingOperation.class);

	/**
	 * Settings parsed by initialize, keyed by the BusinessTrackingParameter names. Only non-null
	 * values are stored, so a missing setting reads back as null in invokeOperation and showForm.
	 */
	private final Map<String, String> opParameter = new HashMap<String, String>(16);
	/** 单次追踪限制 */
	private final int maxSelectCount = 1;

	@SuppressWarnings("unchecked")
	@Override
	public void initialize(Map<String, Object> opMeta) {

		super.initialize(opMeta);
		// The operation metadata holds a nested map whose own "parameter" entry is a JSON string;
		// that string carries the tracking id, the default form id and the entry number.
		Map<String, Object> parameters = (Map<String, Object>) opMeta.get("parameter");
		if (parameters != null && !parameters.isEmpty()) {
			String parameterString = (String) parameters.get("parameter");
			Map<String, Object> jsonMap = SerializationUtils.fromJsonString(parameterString, Map.class);
			if (jsonMap != null && !jsonMap.isEmpty()) {

				Object executetrackingid = jsonMap.get(BusinessTrackingParameter.EXECUTETRACKINGID);
				if (executetrackingid != null) {
					this.opParameter.put(BusinessTrackingParameter.EXECUTETRACKINGID, executetrackingid.toString());
				}
				Object showFormId = jsonMap.get(BusinessTrackingParameter.DEFAULTSHOWFORMID);
				if (showFormId != null) {
					this.opParameter.put(BusinessTrackingParameter.DEFAULTSHOWFORMID, showFormId.toString());
				}
				Object entryNumber = jsonMap.get(BusinessTrackingParameter.ENTRYNUMBER);
				// A blank or whitespace-only entry number is not stored, so invokeOperation treats
				// it as absent and tracks at bill level.
				if (entryNumber != null && !entryNumber.toString().trim().isEmpty()) {
					this.opParameter.put(BusinessTrackingParameter.ENTRYNUMBER, entryNumber.toString());
				}
			}
		}
	}

	@Override
	protected boolean beforeInvokeOperation(OperationResult result) {

		return super.beforeInvokeOperation(result);
	}

	@Override
	protected OperationResult invokeOperation() {

		OperationResult operationResult = super.invokeOperation();
		// Nothing is opened unless the base operation succeeded; the same result object is
		// returned either way.
		if (operationResult.isSuccess()) {

			IFormView formView = this.getView();

			String entityNumber = null;
			Long billId = null;
			String billNo = null;
			Long entryId = null;
			String entryNumber = this.opParameter.get(BusinessTrackingParameter.ENTRYNUMBER);
			// This is an exact class match, so a subclass of ListView does not take the list path
			// and is tested against BillView next.
			if (formView.getClass().equals(ListView.class)) {
				entityNumber = ((ListView) formView).getBillFormId();
				ListSelectedRowCollection listSelectedRows = ((ListView) formView).getSelectedRows();
				Object[] primaryKeyValues = listSelectedRows.getPrimaryKeyValues();
				Object[] entryPrimaryKeyValues = listSelectedRows.getEntryPrimaryKeyValues();
				// Exactly one selected row is required: with maxSelectCount 1, two rows give the
				// "only one" tip and zero rows give the "at least one" tip.
				if (primaryKeyValues.length != this.maxSelectCount) {
					if (primaryKeyValues.length > this.maxSelectCount) {
						this.getView().showTipNotification(ResManager.loadKDString("查看业务追踪图只能选择一条数据查看。",
								"BusinessTrackingOperation_0", "bos-ext-scm", new Object[0]), 5000);
					} else {
						this.getView().showTipNotification(ResManager.loadKDString("查看业务追踪图至少选择一条数据查看。",
								"BusinessTrackingOperation_1", "bos-ext-scm", new Object[0]), 5000);
					}
					return operationResult;
				}

				ListSelectedRow selectedRow = listSelectedRows.get(0);
				billNo = selectedRow.getBillNo();
				if (billNo == null) {
					billNo = selectedRow.getNumber();
				}
				// The primary key goes through its string form, so it must be numeric or parseLong
				// throws.
				billId = Long.parseLong(String.valueOf(selectedRow.getPrimaryKeyValue()));
				String entryEntityKey = selectedRow.getEntryEntityKey();
				// An entry id is used only when the selected row comes from the configured entry
				// and exactly one entry key is selected; otherwise tracking stays at bill level.
				if (entryEntityKey != null && entryEntityKey.equals(entryNumber) && entryPrimaryKeyValues.length == 1) {
					entryId = Long.parseLong(String.valueOf(entryPrimaryKeyValues[0]));
				}
			} else if (formView instanceof BillView) {

				BillModel billModel = (BillModel) formView.getModel();
				entityNumber = billModel.getDataEntityType().getName();
				billId = billModel.getDataEntity().getLong("id");
				DynamicProperty billNoProperty = billModel.getMainEntityType().getProperty("billno");
				DynamicProperty numberProperty = billModel.getMainEntityType().getProperty("number");
				// When both fields exist, the number field is read last and its value wins.
				if (billNoProperty != null) {
					billNo = billModel.getDataEntity().getString("billno");
				}
				if (numberProperty != null) {
					billNo = billModel.getDataEntity().getString("number");
				}
				if (billId.equals(0L)) {
					// 表单的卡片参数，id为0就是新建状态 请先保存单据。
					this.getView().showTipNotification(ResManager.loadKDString("请先保存单据。",
							"BusinessTrackingOperation_3", "bos-ext-scm", new Object[0]));
					return operationResult;
				}
				if (entryNumber != null) {
					EntryGrid entryGrid = getView().getControl(entryNumber);
					// No selected rows leaves entryId null and tracks the whole bill; more than
					// one selected row stops with a tip.
					int[] rowIndexs = entryGrid.getSelectRows();
					if (rowIndexs.length == 1) {
						DynamicObject currentRow = billModel.getEntryRowEntity(entryNumber, rowIndexs[0]);
						if (currentRow != null) {
							entryId = currentRow.getLong("id");
						}
					} else if (rowIndexs.length > 1) {
						this.getView().showTipNotification(ResManager.loadKDString("查看业务追踪图只能选择一条分录查看。",
								"BusinessTrackingOperation_2", "bos-ext-scm", new Object[0]), 5000);
						return operationResult;
					}
				}
			} else {
				// entityNumber is not set on this path, so the check below does not call showForm.
				this.getView().showTipNotification(ResManager.loadKDString("查看业务追踪图功能暂不支持当前表单。",
						"BusinessTrackingOperation_4", "bos-ext-scm", new Object[0]));

			}
			if (entityNumber != null) {
				this.showForm(entityNumber, billNo, billId, entryNumber, entryId);
			} else {
				this.getView().showTipNotification(ResManager.loadKDString("暂时无法打开业务追踪图，请检查业务追踪操作配置。",
						"BusinessTrackingOperation_5", "bos-ext-scm", new Object[0]));
			}
		}
		return operationResult;
	}


	/**
	 * 显示业务追踪图
	 *
	 * @param entityNumber 单据表单
	 * @param billId       单据ID
	 */
	private void showForm(String entityNumber, String billNo, Long billId, String entryNumber, Long entryId) {
		FormShowParameter showParameter = new FormShowParameter();
		String trackerFormId = BusinessTrackingParameter.PBD_BUSINESSTRACKER;

		// 按单据生成页面id，已存在对应视图时复用其页面id
		try {
			// Example: current page id P1, bill 100 and entry 7 give P1_pbd_businesstracker_100_7,
			// so tracking the same bill or entry again from the same view maps to the same page.
			String pageId = this.generatePageForListOp(this.getView(), trackerFormId, billId, entryId);
			IFormView formView = this.getView().getViewNoPlugin(pageId);
			if (formView != null) {
				showParameter.setPageId(formView.getFormShowParameter().getPageId());
			} else {
				showParameter.setPageId(pageId);
			}
		} catch (RuntimeException runtimeException) {
			// If building or looking up the page id fails, the error is only logged and the form
			// opens without a page id set by this code.
			log.warn(runtimeException);
		}

		showParameter.setCustomParam(BusinessTrackingParameter.EXECUTETRACKINGID,
				this.opParameter.get(BusinessTrackingParameter.EXECUTETRACKINGID));
		showParameter.setCustomParam(BusinessTrackingParameter.ENTITYNUMBER, entityNumber);
		showParameter.setCustomParam(BusinessTrackingParameter.EXECUTEBILLID, billId);
		// Entry parameters are sent only as a pair; a configured entry with no selected row sends
		// bill-level parameters only.
		if (entryNumber != null && entryId != null) {
			showParameter.setCustomParam(BusinessTrackingParameter.ENTRYNUMBER, entryNumber);
			showParameter.setCustomParam(BusinessTrackingParameter.EXECUTEENTRYID, entryId);
		}
		showParameter.setClientParam("entityNumber", entityNumber);
		showParameter.setClientParam("billId", billId);
		showParameter.setClientParam("procInstId", billId);
		// 在新的页签打开
		showParameter.getOpenStyle().setTargetKey("_submaintab_");
		showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);

		showParameter.setFormId(trackerFormId);

		// Title example: an entity display name of Order with bill number PO-1 gives Order(PO-1).
		// A blank bill number leaves only the display name.
		String defaultEntityTitle = EntityMetadataCache.getDataEntityType(entityNumber).getDisplayName()
				.getLocaleValue();
		if (billNo != null && !billNo.trim().isEmpty()) {
			defaultEntityTitle += '(' + billNo + ')';
		}

		Object defaultFormId = this.opParameter.get(BusinessTrackingParameter.DEFAULTSHOWFORMID);
		// Both branches point defaultform at the tracker form and differ only in the starting tab
		// and the caption suffix. Any other or missing default form id sets neither, and this code
		// leaves the caption unset.
		if (BusinessTrackingParameter.PBD_BUSINESSTRACKINGGRAPH.equals(defaultFormId)) {
			showParameter.setCustomParam(BusinessTrackingParameter.PBD_DEFAULTFORM, trackerFormId);
			showParameter.setCustomParam("defaultshowtab", "trackgraph");
			showParameter.setCaption(
					defaultEntityTitle + ResManager.loadKDString("业务追踪图", "BusinessTrackingOperation_6", "bos-ext-scm"));
		} else if (BusinessTrackingParameter.PBD_BUSINESSTRACKER.equals(defaultFormId)) {
			showParameter.setCustomParam("defaultshowtab", "tracklist");
			showParameter.setCustomParam(BusinessTrackingParameter.PBD_DEFAULTFORM, trackerFormId);
			showParameter.setCaption(
					defaultEntityTitle + ResManager.loadKDString("业务追踪列表", "BusinessTrackingOperation_7", "bos-ext-scm"));
		}

		this.getView().showForm(showParameter);
	}

	@Override
	protected void afterInvokeOperation(OperationResult opResult) {

		super.afterInvokeOperation(opResult);
	}

	@Override
	protected void afterOperationRefresh(OperationResult opResult) {

		super.afterOperationRefresh(opResult);
	}

	@Override
	protected void afterOperationClose(OperationResult opResult) {

		super.afterOperationClose(opResult);
	}

	/**
	 * 给列表页面打开表单时候生成页面id
	 *
	 * @param currentView 触碰的表单视图
	 * @param showFormId  要弹出的表单视图
	 * @param billId      单据ID
	 * @return 要打开的页面id
	 */
	private String generatePageForListOp(IFormView currentView, String showFormId, Long billId,
										 Long entryId) {
		// Joins the view's page id, the form id, the bill id and, when present, the entry id with
		// underscores. It is used for both list and bill views.
		String pageId = null;
		if (entryId != null) {
			pageId = currentView.getPageId() + "_" + showFormId + "_" + billId + "_" + entryId;
		} else {
			pageId = currentView.getPageId() + "_" + showFormId + "_" + billId;
		}
		return pageId;
	}
}
