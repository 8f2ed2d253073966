/*
 * Fills a read-only summary card for one employee's attendance archive, using ids passed in the
 * "customvariables" custom parameter. beforeBindData loads the department employment record and
 * then runs the show* steps. Each step reads HR data through service helpers and writes field
 * values or label texts, hiding controls whose data is empty. Keys of blank fields are gathered in
 * one shared list that showAttFile hides at its end, so showAttFile must run last.
 * setSuperAndDepCharge caches the direct superiors and department heads as JSON in the page cache,
 * which beforeClick reads when "labelap4" is clicked to open a modal leader list in the parent
 * view.
 */
package kd.wtc.wtp.formplugin.web.attfile;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.control.ImageAp;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.url.UrlService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.util.WTCPermUtils;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.business.web.mservice.HRPIMServiceImpl;
import kd.wtc.wtbs.common.enums.file.AttStatusEnum;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtbs.common.util.third.time.StopWatch;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtp.business.attfile.AttFileHelper;

/**
 * State that must survive between events is kept in the view's page cache, not in instance fields.
 */
public class AttFileSummaryPlugin extends HRDynamicFormBasePlugin {

	private static final Log LOG = LogFactory.getLog(AttFileSummaryPlugin.class);

	/**
	 * How many leaders per group are drawn inline on the card; it is also the total count at or
	 * below which "moreap" is hidden in setSuperAndDepCharge.
	 */
	private static final int MESSAGEAP_MAX_NUM = 1;

	/**
	 * TITLE_INFO and DETAIL_INFO are the keys of the JSON object cached per leader group: the
	 * localized group title and the list of per-person objects.
	 */
	private static final String TITLE_INFO = "titleInfo";

	private static final String DETAIL_INFO = "detailInfo";
	/**
	 * Page-cache keys under which setSuper and setDepCharge store their group JSON, and from which
	 * beforeClick reads it.
	 */
	private static final String SHOW_SUPER_INFO = "showSuperInfo";
	private static final String SHOW_DEP_INFO = "showdepInfo";
	/**
	 * Keys of each per-person JSON object; NAME_TEXT is also the key read from each
	 * department-head map.
	 */
	private static final String HEAD_SCUL_PTURE = "headsculpture";
	private static final String NAME_TEXT = "name";

	/**
	 * When the card has a department employment id, this fills every section before binding;
	 * otherwise it only hides the "messageap" leader area.
	 */
	@Override
	public void beforeBindData(EventObject eventObject) {
		super.beforeBindData(eventObject);
		FormShowParameter formShowParameter =this.getView().getFormShowParameter();
		// The map is cast unchecked and is expected to carry both "empposorgrel" and "attfileid".
		Map<String,Object> map= (Map<String, Object>) formShowParameter.getCustomParam("customvariables");
		Object depEmpJobId = map.get("empposorgrel");

		// Null, 0 and 0L ids all count as no relation; see isHaveRelationEmpJobId.
		if (!isHaveRelationEmpJobId(depEmpJobId)) {
			getView().setVisible(false, "messageap");
			return;
		}

		// Collects keys of controls whose values are blank, so they can be hidden in one call at
		// the end of showAttFile rather than one by one.
		List<String> emptyFile = new ArrayList<>(16);
		HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtp_depempjob");
		DynamicObject depempjobDy = serviceHelper.loadSingle(depEmpJobId);
		// This person id feeds both showPerson and showWorkYears.
		long personId = WTCDynamicObjectUtils.getBaseDataId(depempjobDy, "person");

		// 显示部门岗位信息
		showDepEmpJob(emptyFile, depempjobDy);

		// 显示管理范围
		showManageScope(depempjobDy);

		// 显示人员信息
		showPerson(emptyFile, depEmpJobId, personId);
		// 显示司龄和社龄信息
		showWorkYears(personId);
		// 显示考勤档案信息
		showAttFile(emptyFile, map.get("attfileid"));
	}

	/**
	 * 考勤档案信息
	 */
	private void showAttFile(List<String> emptyFile, Object attFileId) {
		// Queries the attendance archive by id among records with usable status "0" or "-1". It
		// then fills the name, number and organization fields, the leader area and the attendance
		// status labels. Each blank organization value hides its field and two companion labels.
		StopWatch stopWatch = StopWatch.createStarted();
		// The comma-joined select list covers the archive's own fields plus nested employment,
		// department and organization properties. These include depemp.id and
		// empposorgrel.adminorg.id, which setSuperAndDepCharge reads.
		String properties = WTCStringUtils.joinStr(
				"personnum", ",",
				AttFileQueryParam.baseProperties, ",",
				"cmpemp,cmpemp.id,cmpemp.startdate,cmpemp.enddate,cmpemp.sysenddate,cmpemp.managingscope," +
						"employee,employee.id,employee.empnumber,employee.startdate,employee.enddate,employee.sysenddate," +
						"depemp,depemp.id,depemp.number,depemp.bsed,depemp.startdate,depemp.enddate", ",",
				"empposorgrel,empposorgrel.id,empposorgrel.startdate,empposorgrel.sysenddate,empposorgrel.isprimary," +
						"empposorgrel.company.id,empposorgrel.company.number,empposorgrel.company.name," +
						"empposorgrel.adminorg.id,empposorgrel.adminorg.number,empposorgrel.adminorg.name," +
						"empposorgrel.position.id,empposorgrel.position.number,empposorgrel.position.name," +
						"empposorgrel.job.id,empposorgrel.job.number,empposorgrel.job.name," +
						"empposorgrel.posstatus.id,empposorgrel.posstatus.number,empposorgrel.posstatus.name," +
						"empposorgrel.postype.id,empposorgrel.postype.number,empposorgrel.postype.name," +
						"empposorgrel.workplace,empposorgrel.workplace.id,empposorgrel.workplace.number,empposorgrel.workplace.name," +
						"empposorgrel.contractworkplace.id,empposorgrel.contractworkplace.number,empposorgrel.contractworkplace.name", ",",
				"org,org.id,org.name,org.number," +
						"affiliateadminorg,affiliateadminorg.id,affiliateadminorg.number,affiliateadminorg.name," +
						"empgroup,empgroup.id,empgroup.number,empgroup.name," +
						"dependency,dependency.id,dependency.number,dependency.name," +
						"dependencytype,dependencytype.id,dependencytype.number,dependencytype.name," +
						"workplace,workplace.id,workplace.number,workplace.name," +
						"atttag.id,atttag.number,atttag.name", ",",
				"usablestatus");
		AttFileQueryParam queryParam = new AttFileQueryParam(false);
		queryParam.setProperties(properties);
		// Both statuses are included so that a "-1" archive still loads and can show the discarded
		// marker below.
		queryParam.setUsableStatus(Sets.newHashSet("0", "-1"));
		queryParam.setqFilter(new QFilter("id", "=", attFileId));
		DynamicObject attFileInfo = AttFileQueryServiceImpl.getInstance().queryOneAttFiles(queryParam);
		// When no archive matches, nothing further on the card is filled or hidden here, including
		// the keys gathered in emptyFile.
		if (null == attFileInfo) {
			return;
		}
		setValueOrEmpyList("personnumber", null, attFileInfo.getString("personnum"), emptyFile);
		if (Objects.isNull(attFileInfo)) {
			return;
		}
		// The first timing covers only the query; the watch is reset so that the second log covers
		// the rendering.
		stopWatch.stop();
		LOG.info("showAttFile search cost: {}", stopWatch.getTime());
		stopWatch.reset();
		stopWatch.start();

		//名字
		setValueOrEmpyList("personname", null, attFileInfo.getString("name"), emptyFile);
		// 组织
		if (StringUtils.isEmpty(attFileInfo.getString("org.name"))) {
			getView().setVisible(false, "org", "labelap7", "labelap3");
		} else {
			this.getModel().setValue("org", attFileInfo.getString("org.name"));
		}
		// 所属组织
		String orgName = attFileInfo.getString("affiliateadminorg.name");
		if (StringUtils.isEmpty(orgName)) {
			getView().setVisible(false, "affiliateadminorg", "labelap6", "labelap31");
		} else {
			this.getModel().setValue("affiliateadminorg", orgName);
		}
		String depenName = attFileInfo.getString("dependency.name");
		if (StringUtils.isEmpty(depenName)) {
			getView().setVisible(false, "dependency", "labelap1", "labelap32");
		} else {
			this.getModel().setValue("dependency", attFileInfo.getString("dependency.name"));
		}
		// 是否考勤
		String attStatus =  attFileInfo.getString("atttag.attendstatus");
		String usableStatus =  attFileInfo.getString("usablestatus");
		// Leaders are resolved before the status branch, from depemp.id and
		// empposorgrel.adminorg.id of the same archive.
		setSuperAndDepCharge(attFileInfo);
		// There are three outcomes. Usable status "-1" hides both attendance labels, leaving
		// "usablestatus_discard" shown. The normal code shows "atttagstatusv". Any other code,
		// including null, shows "atttagstatuss". The last two outcomes also hide the discard
		// marker.
		if ("-1".equals(usableStatus)) {
			getView().setVisible(false, "atttagstatuss", "atttagstatusv");
		} else if (AttStatusEnum.ATT_NORMAL.getCode().equals(attStatus)) {
			Label atttagstatus = getView().getControl("atttagstatusv");
			attStatus = ResManager.loadKDString("正常考勤", "AttFileSummaryPlugin_3", "wtc-wtp-formplugin");
			atttagstatus.setText(attStatus);
			getView().setVisible(false, "atttagstatuss", "usablestatus_discard");
		} else {
			Label atttagstatus = getView().getControl("atttagstatuss");
			attStatus = ResManager.loadKDString("停止考勤", "AttFileSummaryPlugin_4", "wtc-wtp-formplugin");
			atttagstatus.setText(attStatus);
			getView().setVisible(false, "atttagstatusv", "usablestatus_discard");
		}
		// Hides the blank fields and their icon labels queued by setValueOrEmpyList in
		// showDepEmpJob, showPerson and this method.
		if (!CollectionUtils.isEmpty(emptyFile)) {
			getView().setVisible(false, emptyFile.toArray(new String[0]));
		}
		stopWatch.stop();
		LOG.info("showAttFile cost: {}", stopWatch.getTime());
	}

	/**
	 * 显示司龄和社龄
	 */
	private void showWorkYears(long personId) {
		// Reads service length and social work age for the person and shows each in its own label,
		// rounded to one decimal; a label whose value is zero is hidden.
		StopWatch stopWatch = StopWatch.createStarted();

		HRPIMServiceImpl hrpimService = HRPIMServiceImpl.getInstance();
		// 司龄和社龄信息
		Date date=new java.util.Date(System.currentTimeMillis());

		List<Map<String, Object> > list = hrpimService.listIntersectDataSocialworkageAndServicelengthInfo(date, date, Lists.newArrayList(personId));
		stopWatch.stop();
		LOG.info("showWorkYears search cost: {}", stopWatch.getTime());
		stopWatch.reset();
		stopWatch.start();

		if (!CollectionUtils.isEmpty(list)) {
			// Only the first returned map is used, since a single person id was queried.
			Map<String, Object> workageMap = list.get(0);
			// 司龄
			BigDecimal serviceLength = (BigDecimal) workageMap.get("servicelength");
			// Null becomes zero; otherwise the value rounds half up to one decimal. For example,
			// 3.25 shows as 3.3, while 0.04 rounds to 0.0, which compareTo treats as equal to
			// zero, so its label is hidden.
			serviceLength = Objects.isNull(serviceLength) ? BigDecimal.ZERO : serviceLength.setScale(1, BigDecimal.ROUND_HALF_UP);
			// 社会工龄
			BigDecimal socialWorkAge = (BigDecimal) workageMap.get("socialworkage");
			socialWorkAge = Objects.isNull(socialWorkAge) ? BigDecimal.ZERO : socialWorkAge.setScale(1, BigDecimal.ROUND_HALF_UP);
			if (serviceLength.compareTo(BigDecimal.ZERO) == 0) {
				getView().setVisible(false, "companyyears");
			} else {
				Label companyyears = getView().getControl("companyyears");
				// The rounded value fills the %s placeholder; for example, 3.3 yields the text
				// with 3.3 years.
				String serviceStr = ResManager.loadKDString("司龄%s年", "AttFileSummaryPlugin_1","wtc-wtp-formplugin", serviceLength);
				companyyears.setText(serviceStr);
			}

			if (socialWorkAge.compareTo(BigDecimal.ZERO) == 0) {
				getView().setVisible(false, "workyears");
			} else {
				Label workyears = getView().getControl("workyears");
				String workStr = ResManager.loadKDString("社会工龄%s年", "AttFileSummaryPlugin_2", "wtc-wtp-formplugin", socialWorkAge);
				workyears.setText(workStr);
			}
		} else {
			// With no workage row, both labels are hidden.
			getView().setVisible(false, "workyears", "companyyears");
		}
		stopWatch.stop();
		LOG.info("showWorkYears cost: {}", stopWatch.getTime());
	}

	/**
	 * 显示人员信息
	 */
	private void showPerson(List<String> emptyFile, Object depEmpJobId, long personId) {

		// Loads the attendance person for gender, labor relation status and type, and nationality,
		// and loads the HR person base info for the portrait. Each blank text hides its label at
		// once, except a blank gender, which is queued in emptyFile with its "vectorap" icon.
		StopWatch stopWatch = StopWatch.createStarted();
		HRPIMServiceImpl hrpimService = HRPIMServiceImpl.getInstance();
		HRBaseServiceHelper personService = new HRBaseServiceHelper("wtp_attendperson");
		DynamicObject personDy = personService.loadSingle(personId);
		stopWatch.stop();
		LOG.info("showPerson search cost: {}", stopWatch.getTime());
		stopWatch.reset();
		stopWatch.start();
		// personDy is used without a null check, so the person id must resolve to a
		// wtp_attendperson row.
		String gender = personDy.getString("gender.name");
		setValueOrEmpyList("gender", "vectorap", gender, emptyFile);
		LOG.info("职级信息排查{},{}", personId, depEmpJobId);
		Map<String, Object> personMap = hrpimService.getPersonBaseInfo(personId);
		// Without base info, the "headsculpture" control keeps its design-time image; otherwise
		// setIcon replaces it, using the default picture when the value is empty.
		if (personMap != null) {
			String headsculpture = (String) personMap.get("headsculpture");
			setIcon(headsculpture, getView(), "headsculpture");
		}


		String laborrelstatus = personDy.getString("laborrelstatus.name");
		// 员工关系状态
		if (StringUtils.isNotBlank(laborrelstatus)) {
			Label laborrelstatusl = getView().getControl("laborrelstatus");
			laborrelstatusl.setText(laborrelstatus);
		} else {
			getView().setVisible(false,"laborrelstatus");
		}

		// 员工关系类型
		String laborreltype = personDy.getString("laborreltype.name");
		if (StringUtils.isNotBlank(laborreltype)) {
			Label laborreltypel = getView().getControl("laborreltype");
			laborreltypel.setText(laborreltype);
		} else {
			getView().setVisible(false, "laborreltype");
		}

		// 国籍信息
		String nationality = personDy.getString("nationality.name");
		if (StringUtils.isNotBlank(nationality)) {
			String subfix = ResManager.loadKDString("国籍", "AttFileSummaryPlugin_0", "wtc-wtp-formplugin");
			Label nationalityLabel = getView().getControl("nationality");
			// The localized suffix is appended directly to the country name, with no separator.
			nationalityLabel.setText(nationality + subfix);
		} else {
			getView().setVisible(false, "nationality");
		}
		stopWatch.stop();
		LOG.info("showPerson cost: {}", stopWatch.getTime());
	}

	/**
	 * 显示管理范围
	 */
	private void showManageScope(DynamicObject depempjobDy) {
		// Shows the managing scope name, or hides the field and the labels "labelap5" and
		// "labelap33" when it is blank or there is no scope record.
		StopWatch stopWatch = StopWatch.createStarted();

		// The scope record is loaded using the cmpemp id of the department employment record as
		// its primary key.
		long managescopeId = depempjobDy.getLong("cmpemp.id");
		HRBaseServiceHelper manageScopeHelper = new HRBaseServiceHelper("wtp_managescope");
		DynamicObject managescopedy = manageScopeHelper.loadSingle(managescopeId);
		stopWatch.stop();
		LOG.info("showManageScope search cost: {}", stopWatch.getTime());
		stopWatch.reset();
		stopWatch.start();
		String managingscope = managescopedy == null ? null : managescopedy.getString("managingscope.name");
		if(StringUtils.isEmpty(managingscope)){
			getView().setVisible(false,"managingscope","labelap5" , "labelap33");
		}else{
			this.getModel().setValue("managingscope", managingscope);
		}
		stopWatch.stop();
		LOG.info("showManageScope cost: {}", stopWatch.getTime());
	}

	/**
	 * 显示部门岗位信息
	 */
	private void showDepEmpJob(List<String> emptyFile, DynamicObject depempjobDy) {

		// Reads company, admin org, position and workplace names from the already loaded record.
		// Blanks are queued in emptyFile with their icons vectorap1 to vectorap4, while a blank
		// position status or type hides its label immediately.
		StopWatch stopWatch = StopWatch.createStarted();
		String company = depempjobDy.getString("company.name");
		String adminorg = depempjobDy.getString("adminorg.name");
		String position = depempjobDy.getString("position.name");
		String workplace = depempjobDy.getString("workplace.name");
		setValueOrEmpyList("company", "vectorap1", company, emptyFile);
		setValueOrEmpyList("adminorg", "vectorap2", adminorg, emptyFile);
		setValueOrEmpyList("position", "vectorap3", position, emptyFile);
		setValueOrEmpyList("workplace", "vectorap4", workplace, emptyFile);
		// 任职状态
		String posstatus = depempjobDy.getString("posstatus.name");
		if (StringUtils.isNotBlank(posstatus)) {
			Label posstatusl = getView().getControl("posstatus");
			posstatusl.setText(posstatus);
		} else {
			getView().setVisible(false,"posstatus");
		}
		// 任职类型
		String postype = depempjobDy.getString("postype.name");
		if (StringUtils.isNotBlank(postype)) {
			Label postypel = getView().getControl("postype");
			postypel.setText(postype);
		} else {
			getView().setVisible(false,"postype" );
		}
		stopWatch.stop();
		LOG.info("showDepEmpJob cost: {}", stopWatch.getTime());
	}

	/**
	 * Writes a non-empty value to model field fileName. Otherwise it queues the optional companion
	 * label first and then the field for hiding, so a null laleName queues only the field; here,
	 * empty means null or "".
	 */
	private void setValueOrEmpyList(String fileName, String laleName, String value, List<String> emptyFile) {
		if (!StringUtils.isEmpty(value)) {
			this.getModel().setValue(fileName, value);
		} else {
			if (laleName != null) {
				emptyFile.add(laleName);
			}
			emptyFile.add(fileName);
		}
	}

	/**
	 * Rebuilds the image control fieldKey at run time. An empty URL or the default portrait path
	 * gives the default portrait, and a value starting with "http" in any case is used as is. Any
	 * other value, such as a relative stored path, is trimmed and expanded into a full image URL
	 * through UrlService.getImageFullUrl.
	 */
	public static void setIcon(String iconUrl, IFormView formView, String fieldKey) {
		ImageAp portrait = new ImageAp();
		portrait.setKey(fieldKey);
		if (StringUtils.isNotEmpty(iconUrl)) {
			if ("/images/pc/emotion/default_person_82_82.png".equals(iconUrl)) {
				portrait.setImageKey("/images/pc/emotion/default_person_82_82.png");
			} else {
				if (!HRStringUtils.startsWithIgnoreCase(iconUrl, "http")) {
					iconUrl = UrlService.getImageFullUrl(iconUrl.trim());
				}

				portrait.setImageKey(iconUrl);
			}
		} else {
			portrait.setImageKey("/images/pc/emotion/default_person_82_82.png");
		}
		// Pushing the new control metadata is what changes the image on the client; the ImageAp
		// built above is not otherwise attached to the form.
		formView.updateControlMetadata(portrait.getKey(), portrait.createControl());
	}

	/**
	 * Handles the click registered on "labelap4". After a data-permission check on the archive, it
	 * opens the modal "wtp_leaderlist" form in the parent view and passes it the leader groups
	 * cached by setSuper and setDepCharge.
	 */
	@Override
	public void beforeClick(BeforeClickEvent evt) {
		super.beforeClick(evt);

		Control control = (Control) evt.getSource();

		if ("labelap4".equalsIgnoreCase(control.getKey())) {
			Map<String, Object> customVariablesMap = (Map<String, Object>) getView().getFormShowParameter()
					.getCustomParam("customvariables");
			// The archive id is cast to Long and unboxed, so it must be stored as a non-null Long.
			long attFileId = (Long) customVariablesMap.get("attfileid");
			// A true result from noDataPermission stops the handler before any form is built.
			boolean noPermission = WTCPermUtils.noDataPermission(attFileId, "wtp_attfilebase", "wtam", getView(), null);
			if(noPermission){
				return;
			}

			FormShowParameter formShowParameter = new FormShowParameter();
			formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
			formShowParameter.setFormId("wtp_leaderlist");
			List<JSONObject> infoList = new ArrayList<>();

			String depStr = getView().getPageCache().get(SHOW_DEP_INFO);
			String superStr = getView().getPageCache().get(SHOW_SUPER_INFO);
			String caption;
			// When both groups are cached, the caption is generic and superiors are listed before
			// department heads. Otherwise the caption and the single group follow whichever cache
			// entry exists, with the superior group chosen when the department entry is empty.
			if (!(HRStringUtils.isEmpty(depStr) || HRStringUtils.isEmpty(superStr)) ) {

				caption = ResManager.loadKDString("更多信息", "AttFileSummaryPlugin_5", "wtc-wtp-formplugin");
				infoList.add(JSON.parseObject(superStr));
				infoList.add(JSON.parseObject(depStr));
			} else {
				caption = HRStringUtils.isEmpty(depStr) ? ResManager.loadKDString("直接上级", "AttFileSummaryPlugin_6", "wtc-wtp-formplugin")
						: ResManager.loadKDString("部门负责人", "AttFileSummaryPlugin_7", "wtc-wtp-formplugin");
				JSONObject object = HRStringUtils.isEmpty(depStr) ? JSON.parseObject(superStr) : JSON.parseObject(depStr);
				infoList.add(object);
			}
			formShowParameter.setCaption(caption);
			// The receiving form gets the groups as one JSON array string under "allInfo".
			formShowParameter.setCustomParam("allInfo", JSON.toJSONString(infoList));
			IFormView parentView = getView().getParentView();
			// Without a parent view, nothing opens; the form is shown by the parent, and
			// sendFormAction is then called with the parent so its show action reaches the client.
			if (parentView != null) {

				parentView.showForm(formShowParameter);
				getView().sendFormAction(parentView);
			}

		}

	}

	/**
	 * The click handler only fires for "labelap4", because that is the only key registered.
	 */
	@Override
	public void registerListener(EventObject eventObject) {
		super.registerListener(eventObject);
		addClickListeners("labelap4");
	}

	/**
	 * 判断是否存在关联部门工作关系
	 */
	private boolean isHaveRelationEmpJobId(Object depEmpJobId) {
		// An Integer id is widened to long, and any other value is cast to Long. A null id gives a
		// null fId that is never unboxed, because the null check comes first. So null, 0 and 0L
		// yield false, while 12345L yields true.
		Long fId;
		if(depEmpJobId instanceof Integer) {
			fId = ((Integer) depEmpJobId).longValue();
		}else {
			fId = (Long) depEmpJobId;
		}
		return Objects.nonNull(depEmpJobId) && 0 != fId;
	}

	/**
	 * Looks up direct superiors by the archive's depemp id and department heads by its
	 * assignment's admin org, renders both groups, and hides areas with nothing to show. infoSize
	 * is shared by both setters and counts every named leader.
	 */
	private void setSuperAndDepCharge(DynamicObject attFileInfo) {
		Long depId = attFileInfo.getLong("depemp.id");
		Long adminOrgId = attFileInfo.getLong("empposorgrel.adminorg.id");
		//直接上级
		StopWatch stopWatch = new StopWatch();
		stopWatch.start();
		Map<Long, List<Map<String, Object>>> dirSuperInfoMap = AttFileHelper
				.getDirectSuperiorByDepempId(Collections.singletonList(depId));
		stopWatch.stop();
		LOG.info("getDirectSuperiorByDepempId search cost: {}", stopWatch.getTime());
		stopWatch.reset();
		stopWatch.start();
		//部门负责人
		List<Map<String, Object>> depChargeInfoList = AttFileHelper
				.getMainChargeByOrg(Collections.singletonList(adminOrgId));
		stopWatch.stop();
		LOG.info("getMainChargeByOrg search cost: {}", stopWatch.getTime());
		stopWatch.reset();
		stopWatch.start();

		AtomicInteger infoSize = new AtomicInteger(0);
		// A false result means no named superior, so the whole superior area is hidden.
		boolean hasSuper = setSuper(depId, dirSuperInfoMap, infoSize);
		if (!hasSuper) {
			getView().setVisible(false, "superap");
		}

		boolean hasDepCharge = setDepCharge(depChargeInfoList, infoSize);
		if (!hasDepCharge) {
			getView().setVisible(false, "depchargeap");
		}

		// With neither group present, the entire leader area is hidden.
		if (!hasSuper && !hasDepCharge) {
			getView().setVisible(false, "messageap");
		}

		// The "more" entry appears only when more leaders exist than are drawn. For example, one
		// superior plus one head gives 2 and keeps moreap, while a single superior gives 1 and
		// hides it.
		if (infoSize.get() <= MESSAGEAP_MAX_NUM) {
			getView().setVisible(false, "moreap");
		}

		stopWatch.stop();
		LOG.info("setSuperAndDepCharge search cost: {}", stopWatch.getTime());
	}


	/**
	 * Returns whether at least one department head was drawn on the card. Entries with an empty
	 * name are skipped entirely. Every named entry is counted in infoSize and added to the cached
	 * list, but only the first MESSAGEAP_MAX_NUM go into depimg1 and depname1.
	 */
	private boolean setDepCharge(List<Map<String, Object>> depChargeInfoList, AtomicInteger infoSize) {
		boolean hasDepCharge = false;
		if (CollectionUtils.isEmpty(depChargeInfoList)) {
			return false;
		}

		JSONObject depChargeObject = new JSONObject();
		String title=ResManager.loadKDString("部门负责人", "AttFileSummaryPlugin_7", "wtc-wtp-formplugin");
		depChargeObject.put(TITLE_INFO, title);
		List<JSONObject> infoList = Lists.newArrayListWithExpectedSize(16);
		int idx = 0;
		for (Map<String, Object> demMap : depChargeInfoList) {
			String nameText = (String) demMap.get(NAME_TEXT);
			if (HRStringUtils.isEmpty(nameText)) {
				continue;
			}
			infoSize.incrementAndGet();
			String headPic = (String) demMap.get("headsculpture");
			// An empty picture becomes the default portrait and the default path is kept; any
			// other value is expanded with HRImageUrlUtil.getImageFullUrl.
			headPic = HRStringUtils.isEmpty(headPic) ? "/images/pc/emotion/default_person_82_82.png" : "/images/pc/emotion/default_person_82_82.png".equals(headPic) ? headPic : HRImageUrlUtil.getImageFullUrl(headPic);
			JSONObject infoObject = new JSONObject();
			infoObject.put(HEAD_SCUL_PTURE, headPic);
			infoObject.put(NAME_TEXT, nameText);
			infoList.add(infoObject);

			if (idx < MESSAGEAP_MAX_NUM) {
				++idx;

				hasDepCharge=true;
				ImageAp image = getImageAp("depimg", idx, headPic);
				getView().updateControlMetadata(image.getKey(), image.createControl());
				getModel().setValue("depname" + idx, nameText);

			}
		}
		depChargeObject.put(DETAIL_INFO, infoList);
		if (!CollectionUtils.isEmpty(infoList)) {
			// Caching only when at least one named head exists leaves the key empty otherwise,
			// which is how beforeClick decides which groups to show.
			getView().getPageCache().put(SHOW_DEP_INFO, JSON.toJSONString(depChargeObject));
		}

		// Hides the unused inline slots flexdep(idx+1) through flexdep(MESSAGEAP_MAX_NUM); with
		// idx 0, that is just "flexdep1".
		if (idx < MESSAGEAP_MAX_NUM) {
			List<String> list = new ArrayList<>(16);
			for (int index = idx + 1; index <= MESSAGEAP_MAX_NUM; index++) {
				String slotKey = "flexdep" + index;
				list.add(slotKey);
			}
			getView().setVisible(false, list.toArray(new String[0]));
		}
		return hasDepCharge;
	}

	/**
	 * Builds an image control keyed keyPer followed by index, with font size 0 and the given URL
	 * as its image; for example, "superimg" and 1 give "superimg1".
	 */
	private ImageAp getImageAp(String keyPer, int index, String url) {
		ImageAp image = new ImageAp();
		image.setKey(keyPer + index);
		image.setFontSize(0);
		image.setImageKey(url);
		return image;
	}

	/**
	 * Returns whether any superior with a name exists for depId. The map is keyed by depemp id, so
	 * a missing key or an empty list returns false before anything is cached. Named entries are
	 * counted, cached under SHOW_SUPER_INFO and drawn into numbered superimg and supername
	 * controls, with pictures handled as in setDepCharge.
	 */
	private boolean setSuper(Long depId, Map<Long, List<Map<String, Object>>> dirSuperInfoMap, AtomicInteger infoSize) {
		boolean hasSuper = false;
		if (CollectionUtils.isEmpty(dirSuperInfoMap)) {
			return false;
		}

		int idx = 0;
		List<Map<String, Object>> superList = dirSuperInfoMap.get(depId);

		if (CollectionUtils.isEmpty(superList)) {
			return false;
		}

		JSONObject superObject = new JSONObject();
		String title=ResManager.loadKDString("直接上级", "AttFileSummaryPlugin_6", "wtc-wtp-formplugin");
		superObject.put(TITLE_INFO, title);
		List<JSONObject> infoList = Lists.newArrayListWithExpectedSize(16);
		for (Map<String, Object> supMap : superList) {
			String nameText = (String) supMap.get("superior.name");
			if (HRStringUtils.isEmpty(nameText)) {
				continue;
			}
			// Unlike in setDepCharge, the flag is set for every named superior, whether or not a
			// slot is drawn.
			hasSuper = true;
			infoSize.getAndIncrement();
			String headPic = (String) supMap.get("superior.headsculpture");
			headPic = HRStringUtils.isEmpty(headPic) ? "/images/pc/emotion/default_person_82_82.png" : "/images/pc/emotion/default_person_82_82.png".equals(headPic) ? headPic : HRImageUrlUtil.getImageFullUrl(headPic);
			JSONObject infoObject = new JSONObject();
			infoObject.put(HEAD_SCUL_PTURE, headPic);
			infoObject.put(NAME_TEXT, nameText);
			infoList.add(infoObject);
			if (idx < MESSAGEAP_MAX_NUM) {
				++idx;
				ImageAp image = getImageAp("superimg", idx, headPic);
				getView().updateControlMetadata(image.getKey(), image.createControl());
				getModel().setValue("supername" + idx, nameText);
			}
		}

		superObject.put(DETAIL_INFO, infoList);
		if (!CollectionUtils.isEmpty(infoList)) {
			getView().getPageCache().put(SHOW_SUPER_INFO, JSON.toJSONString(superObject));
		}

		// With no named superior drawn, idx stays 0 and "flexsuper1" is hidden.
		if (idx < MESSAGEAP_MAX_NUM) {
			List<String> list = new ArrayList<>(16);
			for (int index = idx + 1; index <= MESSAGEAP_MAX_NUM; index++) {
				String slotKey = "flexsuper" + index;
				list.add(slotKey);
			}
			getView().setVisible(false, list.toArray(new String[0]));
		}

		return hasSuper;
	}

}
