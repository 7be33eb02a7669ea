/*
 * Turns the JSON text returned by the app's server into the entity objects, maps and lists that
 * the screens use, and one helper writes a string to a file. Every parser follows the same path:
 * it wraps the response in a JSONObject, reads the "data" key as a string, and then parses that
 * string again as an object or array. Nested fields get the same treatment, often behind a
 * string-length check that skips empty placeholders. Each parser signals a parse failure by
 * returning null or an array of nulls instead of throwing. Callers obtain the shared instance
 * through getInstance(), which also sets up the CharacterParser that parseCollect and filledData
 * need.
 */
package com.caldarex.goodteacher.json;

import android.util.Log;

import com.caldarex.goodteacher.entity.CommentList;
import com.caldarex.goodteacher.entity.GoodStudentsPersonal;
import com.caldarex.goodteacher.entity.HomeInfo;
import com.caldarex.goodteacher.entity.MessageItem;
import com.caldarex.goodteacher.entity.NearbyTeacher;
import com.caldarex.goodteacher.entity.TaskDetail;
import com.caldarex.goodteacher.entity.TaskPersonal;
import com.caldarex.goodteacher.entity.TeacherAuth;
import com.caldarex.goodteacher.entity.TeacherCommentsList;
import com.caldarex.goodteacher.entity.TeacherCourse;
import com.caldarex.goodteacher.entity.TeacherCourseList;
import com.caldarex.goodteacher.entity.TeacherIntroduction;
import com.caldarex.goodteacher.entity.TeacherPersonageDetail;
import com.caldarex.goodteacher.sort.util.CharacterParser;
import com.caldarex.goodteacher.sort.util.SortModel;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParse {

	/**
	 * Lazily created singleton that getInstance() returns; it holds no per-call state, so one
	 * parser serves every caller.
	 */
	private static JsonParse mJsonParse;
	/**
	 * Static helper that produces the sort letters in parseCollect and filledData; it is assigned
	 * only inside getInstance(), alongside the first creation of the instance.
	 */
	private static CharacterParser characterParser;

	/**
	 * Creates the instance and the CharacterParser together on the first call, so obtain the
	 * parser through this method before using the sorting paths.
	 */
	public static JsonParse getInstance() {
		if (mJsonParse == null) {
			mJsonParse = new JsonParse();
			characterParser = CharacterParser.getInstance();
		}
		return mJsonParse;
	}

	/**
	 * 获取用户所在地区列表
	 * @param data
	 * @return
	 */
	public Object[] parseCityList(String data) {
		// The two result lists are parallel: mList.get(i) holds the child maps of the province
		// whose "name_id" label is list.get(i).
		List<List<Map<String, String>>> mList = null;
		// Both slots stay null until the whole parse succeeds, so a JSONException anywhere leaves
		// the caller with a two-element array of nulls rather than partial data.
		Object[] mObject = new Object[2];
		List<String> list = null;
		try {
			mList = new ArrayList<List<Map<String, String>>>();
			list = new ArrayList<String>();
			JSONObject jsonObject = new JSONObject(data);
			// "data" is read as a string and parsed again, because org.json getString turns a
			// nested array into its JSON text.
			String string = jsonObject.getString("data");
			JSONArray jsonArray = new JSONArray(string);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject item = jsonArray.getJSONObject(i);
				// Builds labels such as "Guangdong_44" by joining name and id with an underscore,
				// so callers can split the label on "_" to get the id back.
				String s = item.getString("name") + "_" + item.getString("id");
				list.add(s);
				// childrenList is required: a top-level item without it throws and empties the
				// whole result.
				String childrenList = item.getString("childrenList");
				JSONArray jsonArray2 = new JSONArray(childrenList);
				List<Map<String, String>> maps = new ArrayList<Map<String, String>>();
				for (int j = 0; j < jsonArray2.length(); j++) {
					JSONObject item2 = jsonArray2.getJSONObject(j);
					Map<String, String> map = new HashMap<String, String>();
					String name = item2.getString("name");
					map.put("name", name);
					String code = item2.getString("code");
					map.put("code", code);
					String pName = item2.getString("pName");
					map.put("pName", pName);
					String id = item2.getString("id");
					map.put("id", id);
					// Every child must carry a location object with x and y; they are stored under
					// upper-case keys "X" and "Y", unlike the lower-case keys used elsewhere in
					// this class.
					String location = item2.getString("location");
					JSONObject locationJsonObject = new JSONObject(location);
					String X = locationJsonObject.getString("x");
					map.put("X", X);
					String Y = locationJsonObject.getString("y");
					map.put("Y", Y);
					maps.add(map);
				}
				mList.add(maps);
			}
			// These assignments run only after every item has parsed, which is what makes the
			// result all-or-nothing.
			mObject[0] = mList;
			mObject[1] = list;
		} catch (JSONException e) {
		}
		return mObject;

	}

	/**
	 * 获取首页分类信息
	 * @param con
	 * @return
	 */
	public Object[] parseHomeInfoJson(String con) {
		try {
			// Only slot 1 receives a value (the top-level category list), so callers should read
			// os[1].
			Object[] os = new Object[2];
			List<HomeInfo> groupList = new ArrayList<HomeInfo>();
			JSONObject jsonObject = new JSONObject(con);
			String data = jsonObject.getString("data");
			JSONObject jsonObject1 = new JSONObject(data);
			String category = jsonObject1.getString("category");
			String adList = jsonObject1.getString("adList");
			// The length check treats short values such as "", "[]", "{}" or the text "null" (what
			// Android's getString returns for a JSON null) as having no categories. In that case
			// the result still comes back with an empty list in os[1].
			if (category.length() > 20) {
				JSONArray mArray = new JSONArray(category);
				for (int i = 0; i < mArray.length(); i++) {
					JSONObject item = mArray.getJSONObject(i);
					HomeInfo groupHomeInfo = new HomeInfo();
					// icon, id, parentId, name, small_icon and small_active_icon are all required;
					// any missing key throws, and the catch below turns that into a null result.
					groupHomeInfo.setIcon(item.getString("icon"));
					groupHomeInfo.setId(item.getString("id"));
					groupHomeInfo.setParentId(item.getString("parentId"));
					groupHomeInfo.setName(item.getString("name"));
					groupHomeInfo.setSmall_icon(item.getString("small_icon"));
					groupHomeInfo.setSmall_active_icon(item.getString("small_active_icon"));
					// 解析子分类
					String childList = item.getString("childList");
					// Children are attached only when childList looks non-empty, so
					// getChildCategory() on a group can be unset rather than an empty list.
					if (childList.length() > 20) {
						List<HomeInfo> list = new ArrayList<HomeInfo>();
						JSONArray mArray2 = new JSONArray(childList);
						for (int j = 0; j < mArray2.length(); j++) {
							JSONObject childItem = mArray2.getJSONObject(j);
							// Child categories carry only icon, id, parentId and name, without the
							// small icons the top level has.
							HomeInfo childHomeInfo = new HomeInfo();
							childHomeInfo.setIcon(childItem.getString("icon"));
							childHomeInfo.setId(childItem.getString("id"));
							childHomeInfo.setParentId(childItem.getString("parentId"));
							childHomeInfo.setName(childItem.getString("name"));
							list.add(childHomeInfo);
						}
						groupHomeInfo.setChildCategory(list);
					}
					groupList.add(groupHomeInfo);
				}
			}
			os[1] = groupList;
			return os;
		} catch (Exception e) {
			// Any failure, not only JSON errors, is printed, and the method then falls through to
			// return null.
			System.out.println("" + e);
		}
		return null;

	}

	/**
	 * Collects only the districts under the top-level entry named "上海". The two lists line up by
	 * index: names in slot 0 and "id_code" strings in slot 1, so slot 1 at index i belongs to the
	 * name at index i.
	 */
	public Object[] parseCityListData(String data) {
		Object[] mObject = new Object[2];
		ArrayList<String> list = new ArrayList<String>();
		ArrayList<String> list2 = new ArrayList<String>();
		try {
			JSONObject jsonObject = new JSONObject(data);
			String string = jsonObject.getString("data");
			JSONArray jsonArray = new JSONArray(string);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject item = jsonArray.getJSONObject(i);
				String name = item.getString("name");
				// Items with any other name are skipped without reading childrenList, so only the
				// matching item needs that key.
				if (name.equals("上海")) {
					String childrenList = item.getString("childrenList");
					JSONArray jsonArray2 = new JSONArray(childrenList);
					for (int j = 0; j < jsonArray2.length(); j++) {
						JSONObject item2 = jsonArray2.getJSONObject(j);
						String name1 = item2.getString("name");
						list.add(name1);
						String code = item2.getString("code");
						String id = item2.getString("id");
						// For example, id "310101" and code "021" give "310101_021"; split on "_"
						// to recover both parts.
						list2.add(id + "_" + code);
					}
				}
			}
			// On a JSONException both slots stay null, as in parseCityList.
			mObject[0] = list;
			mObject[1] = list2;
		} catch (JSONException e) {
		}
		return mObject;

	}

	/**
	 * 解析附近老师的json数据
	 */

	public synchronized List<NearbyTeacher> parseNearbyTeacher(String data) {
		try {
			List<NearbyTeacher> list = new ArrayList<NearbyTeacher>();
			JSONObject jsonObject = new JSONObject(data);
			String string = jsonObject.getString("data");
			JSONObject jsonObject1 = new JSONObject(string);
			String category = jsonObject1.getString("category");
			// The category array is parsed once, outside the loop, because its first element is
			// copied onto every teacher below.
			JSONArray mArray = new JSONArray(category);
			String userList = jsonObject1.getString("userList");
			JSONArray jsonArray = new JSONArray(userList);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject item = jsonArray.getJSONObject(i);
				NearbyTeacher mTeacher = new NearbyTeacher();
				// 取分类列表中的第一项作为分类信息
				if (!mArray.isNull(0)) {
					JSONObject jsonObject2 = mArray.getJSONObject(0);
					mTeacher.setClassID(jsonObject2.getString("id"));
					mTeacher.setClassifyIcon(jsonObject2.getString("icon"));
					mTeacher.setClassifyIsDelete(jsonObject2.getString("isDelete"));
					mTeacher.setClassifyType(jsonObject2.getString("name"));
					mTeacher.setClassifyPrentId(jsonObject2.getString("parentId"));
				}
				mTeacher.setCollectCount(item.getString("collectCount"));
				mTeacher.setCommentCount(item.getString("commentCount"));
				String firstCourse = item.getString("firstCourse");
				// A firstCourse value of 10 characters or fewer ("", "{}", "null") is treated as
				// absent, and the first-course map is then left unset.
				if (firstCourse.length() > 10) {
					JSONObject object = new JSONObject(firstCourse);
					Map<String, String> map = new HashMap<String, String>();
					map.put("name", object.getString("name"));
					mTeacher.setFirstCourseMap(map);
				}
				mTeacher.setSubRoleName(item.getString("subRoleName"));
				mTeacher.setIntroduction_image(item.getString("introduction_image"));
				mTeacher.setIntroduction_video(item.getString("introduction_video"));
				mTeacher.setMile(item.getString("mile"));
				mTeacher.setName(item.getString("name"));
				mTeacher.setPhone(item.getString("phone"));
				mTeacher.setPhoto(item.getString("photo"));
				mTeacher.setPrice(item.getString("price"));
				mTeacher.setRoleId(item.getString("roleId"));
				mTeacher.setShortName(item.getString("shortName"));
				mTeacher.setSkill(item.getString("skill"));
				mTeacher.setStar(item.getString("star"));
				mTeacher.setUserId(item.getString("userId"));
				// The "v" array is required and parsed without a length guard. An empty string
				// here throws and makes the whole call return null, while "[]" yields an empty
				// list.
				String v = item.getString("v");
				List<Map<String, String>> list2 = new ArrayList<Map<String, String>>();
				JSONArray jsonArray2 = new JSONArray(v);
				for (int j = 0; j < jsonArray2.length(); j++) {
					JSONObject item2 = jsonArray2.getJSONObject(j);
					Map<String, String> map = new HashMap<String, String>();
					map.put("id", item2.getString("id"));
					map.put("icon", item2.getString("icon"));
					map.put("name", item2.getString("name"));
					list2.add(map);
				}

				// location must be a JSON object with x, y and info; it is stored as a map with
				// those lower-case keys.
				String location = item.getString("location");
				JSONObject mObject = new JSONObject(location);
				Map<String, String> map = new HashMap<String, String>();
				map.put("y", mObject.getString("y"));
				map.put("info", mObject.getString("info"));
				map.put("x", mObject.getString("x"));
				mTeacher.setmLocation(map);
				mTeacher.setmList(list2);
				list.add(mTeacher);
			}
			return list;
		} catch (JSONException e) {
			Log.d("ddd", "解析出错了" + e);
		}
		return null;
	}

	/**
	 * 写入文件到本地
	 * @param content
	 * @return
	 */
	public File getFileFromBytes(String content, String filePath) {
		// ret stays null on any failure, so a null return means the write did not complete.
		File ret = null;
		BufferedOutputStream stream = null;
		try {
			// getBytes() without a charset encodes with the platform default, which is UTF-8 on
			// Android.
			byte[] bytes = content.getBytes();

			ret = new File(filePath);

			// FileOutputStream truncates an existing file at filePath, so the file ends up holding
			// exactly this content.
			FileOutputStream fstream = new FileOutputStream(ret);

			stream = new BufferedOutputStream(fstream);

			stream.write(bytes);
		} catch (Exception e) {

			e.printStackTrace();
			// Resetting ret here makes sure a partly written file is not reported to the caller as
			// a success.
			ret = null;

		} finally {

			// Closing the buffered stream also flushes the buffer and closes the FileOutputStream
			// under it; without the close the bytes could stay in the buffer.
			if (stream != null) {

				try {

					stream.close();

				} catch (IOException e) {

					e.printStackTrace();

				}

			}

		}

		return ret;

	}

	/**
	 * 解析老师资质信息
	 * @param con
	 * @return
	 */
	public TeacherAuth parseTeacherAuth(String con) {
		TeacherAuth auth = null;
		try {
			// The object is created before parsing, so a response that only lacks the optional
			// parts still returns an auth with those maps unset.
			auth = new TeacherAuth();
			JSONObject jsonObject = new JSONObject(con);
			String data = jsonObject.getString("data");
			JSONObject jsonObject1 = new JSONObject(data);
			String auth2 = jsonObject1.getString("auth");
			JSONObject jsonObject2 = new JSONObject(auth2);
			String citizenid = jsonObject2.getString("citizenid");
			// Each auth section is parsed only when its text is longer than 10 characters, which
			// skips values such as "", "{}", "[]" and "null".
			if (citizenid.length() > 10) {
				JSONObject mItem = new JSONObject(citizenid);
				Map<String, String> map = new HashMap<String, String>();
				map.put("citizenidId", mItem.getString("citizenidId"));
				map.put("frontSide", mItem.getString("frontSide"));
				map.put("backSide", mItem.getString("backSide"));
				map.put("status", mItem.getString("status"));
				auth.setCitizenidMap(map);

			}
			String diploma = jsonObject2.getString("diploma");
			if (diploma.length() > 10) {
				JSONObject mItem = new JSONObject(diploma);
				Map<String, String> map = new HashMap<String, String>();
				map.put("diplomaId", mItem.getString("diplomaId"));
				map.put("diploma", mItem.getString("diploma"));
				map.put("status", mItem.getString("status"));
				auth.setDiplomaMap(map);
			}
			// Each certificate becomes a map of id, image and status, in the order the server
			// lists them.
			String certificateList = jsonObject2.getString("certificateList");
			if (certificateList.length() > 10) {
				List<Map<String, String>> list = new ArrayList<Map<String, String>>();
				JSONArray jsonArray = new JSONArray(certificateList);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject item = jsonArray.getJSONObject(i);
					Map<String, String> map = new HashMap<String, String>();
					map.put("id", item.getString("id"));
					map.put("image", item.getString("image"));
					map.put("status", item.getString("status"));
					list.add(map);
				}
				auth.setCertificateList(list);
			}
		} catch (Exception e) {
			// Any exception, including a missing citizenid, diploma or certificateList key, makes
			// the method return null rather than a partly filled auth.
			return null;
		}
		return auth;
	}

	/**
	 * 加载老师的教学经历 工作
	 * @param data
	 * @return
	 */
	public List<MessageItem> parseTeacherTeachingWork(String data) {
		// Starts empty, so a blank workExperience returns an empty list and only a parse error
		// returns null.
		List<MessageItem> list = new ArrayList<MessageItem>();
		try {
			JSONObject jsonObject = new JSONObject(data);
			// The extra trim removes whitespace around the nested JSON text before it is parsed a
			// second time.
			String jsonString = jsonObject.getString("data").toString().trim();
			JSONObject object = new JSONObject(jsonString);
			String workExperience = object.getString("workExperience");
			// Only the exact empty string is skipped; "[]" also parses to an empty list, but a
			// JSON null (text "null") fails to parse and the method returns null.
			if (!workExperience.equals("")) {
				JSONArray mArray = new JSONArray(workExperience);
				for (int i = 0; i < mArray.length(); i++) {
					MessageItem messageItem = new MessageItem();
					JSONObject itemWork = mArray.getJSONObject(i);
					// The "server" tag marks each entry's origin in the MessageItem.from field.
					messageItem.from = "server";
					messageItem.msg = itemWork.getString("desc");
					// The title joins the years with "年": start "2010" and end "2015" give
					// "2010年-2015年". An end of "至今" gets no trailing "年", giving "2010年-至今".
					String endTime = itemWork.getString("end");
					if (endTime.equals("至今"))
						messageItem.title = itemWork.getString("start") + "年-" + endTime;
					else
						messageItem.title = itemWork.getString("start") + "年-" + endTime + "年";
					// The raw start and end strings are also kept, so the years can be read back
					// without parsing the title.
					messageItem.startYear = itemWork.getString("start");
					messageItem.endYear = endTime;
					list.add(messageItem);
				}
			}
		} catch (Exception e) {
			Log.d("ddd", "用户详情解析出错" + e);
			return null;
		}
		return list;
	}

	/**
	 * 加载老师的基本信息和教学经历下的 概述 和擅长
	 * @param data
	 * @return
	 */
	public Map<String, String> parseTeacherTeachingUserInfo(String data) {
		// description is seeded with "" so callers get a value even when there is no introduction
		// object or it is too short to parse.
		Map<String, String> map = new HashMap<String, String>();
		map.put("description", "");
		try {
			JSONObject jsonObject = new JSONObject(data);
			String jsonString = jsonObject.getString("data").toString().trim();
			JSONObject object = new JSONObject(jsonString);
			String introduction = object.getString("introduction");
			if (!introduction.equals("")) {
				// Values of 10 characters or fewer, such as "{}" or "null", are skipped, and the
				// default "" stays in place.
				if (introduction.length() > 10) {
					JSONObject mObject = new JSONObject(introduction);
					map.put("description", mObject.getString("description"));
				}
			}
			// skill is required; without it the JSONException path returns null even though
			// description was already filled.
			map.put("skill", object.getString("skill"));
		} catch (JSONException e) {
			Log.d("ddd", "用户详情解析出错" + e);
			return null;
		}
		return map;
	}

	/**
	 * 加载老师的教学经历 教育背景
	 * @param data
	 * @return
	 */
	public List<MessageItem> parseTeacherTeachingBack(String data) {
		// Same flow and title format as parseTeacherTeachingWork, applied to the "education"
		// array; unlike that method, only JSONException is caught here.
		List<MessageItem> list = new ArrayList<MessageItem>();
		try {
			JSONObject jsonObject = new JSONObject(data);
			String jsonString = jsonObject.getString("data").toString().trim();
			JSONObject object = new JSONObject(jsonString);
			String education = object.getString("education");
			// An empty education string gives an empty list; a non-empty string that is not a
			// valid array makes the method return null.
			if (!education.equals("")) {
				JSONArray mArray = new JSONArray(education);
				for (int i = 0; i < mArray.length(); i++) {
					MessageItem messageItem = new MessageItem();
					JSONObject itemWork = mArray.getJSONObject(i);
					messageItem.from = "server";
					messageItem.msg = itemWork.getString("desc");
					String endTime = itemWork.getString("end");
					if (endTime.equals("至今"))
						messageItem.title = itemWork.getString("start") + "年-" + endTime;
					else
						messageItem.title = itemWork.getString("start") + "年-" + endTime + "年";
					messageItem.startYear = itemWork.getString("start");
					messageItem.endYear = endTime;
					list.add(messageItem);
				}
			}
		} catch (JSONException e) {
			Log.d("ddd", "用户详情解析出错" + e);
			return null;
		}
		return list;
	}

	/**
	 * 加载老师的教学经历 开课区域
	 * @param data
	 * @return
	 */
	public List<MessageItem> parseTeacherTeachingArea(String data) {
		// The list is created inside the try, so a parse failure returns null, while a short or
		// empty userCities gives an empty list.
		List<MessageItem> list = null;
		try {
			list = new ArrayList<MessageItem>();
			JSONObject jsonObject = new JSONObject(data);
			String jsonString = jsonObject.getString("data").toString().trim();
			JSONObject object = new JSONObject(jsonString);
			String userCities = object.getString("userCities");
			// Values up to 10 characters, such as "[]" or "null", count as no service areas.
			if (userCities.length() > 10) {
				JSONArray jsonArray = new JSONArray(userCities);
				for (int i = 0; i < jsonArray.length(); i++) {
					MessageItem messageItem = new MessageItem();
					JSONObject mJsonObject = jsonArray.getJSONObject(i);
					// Each area keeps its id in cityId and its display name in msg.
					String cityId = mJsonObject.getString("id");
					messageItem.cityId = cityId;
					messageItem.msg = mJsonObject.getString("name");
					list.add(messageItem);
				}
			}

		} catch (Exception e) {
			Log.d("ddd", "用户详情解析出错" + e);
			return null;
		}
		return list;
	}

	/**
	 * 解析老师的个人详情信息
	 * @param data
	 * @return
	 */
	public TeacherPersonageDetail parseTeacherPersonageDetails(String data) {
		try {
			// The detail is filled field by field. Any missing required key (for example
			// collectCount, location, isCollect, isStar or introduction) throws, and the catch at
			// the end returns null instead of the partly built object.
			TeacherPersonageDetail detail = new TeacherPersonageDetail();
			JSONObject jsonObject = new JSONObject(data);
			String jsonString = jsonObject.getString("data").toString().trim();
			JSONObject object = new JSONObject(jsonString);
			detail.setCollectCount(object.getString("collectCount"));
			detail.setBirthday(object.getString("birthday"));
			detail.setPhone(object.getString("phone"));
			detail.setMile(object.getString("mile"));
			detail.setSubRoleName(object.getString("subRoleName"));
			detail.setTeachCategory(object.getString("teachCategory"));
			detail.setSex(object.getString("sex"));
			detail.setVideoCount(object.getString("videoCount"));
			String location = object.getString("location");
			// location must be a JSON object with x, y and info.
			JSONObject mObject = new JSONObject(location);
			Map<String, String> map = new HashMap<String, String>();
			map.put("x", mObject.getString("x"));
			map.put("y", mObject.getString("y"));
			map.put("info", mObject.getString("info"));
			detail.setLocationMap(map);
			detail.setStar(object.getString("star"));
			detail.setCollege(object.getString("college"));
			// isCollect and later isStar are read with getBoolean, which accepts true/false or the
			// strings "true"/"false" and throws on anything else.
			detail.setCollect(object.getBoolean("isCollect"));
			detail.setPhoto(object.getString("photo"));
			detail.setPrice(object.getString("price"));
			detail.setSkill(object.getString("skill"));
			detail.setRoleId(object.getString("roleId"));
			String userCities = object.getString("userCities");
			// Only the first service city is kept, as a one-entry map under "cityName"; the rest
			// of the array is ignored here.
			if (userCities.length() > 10) {
				JSONArray locArray = new JSONArray(userCities);
				JSONObject lObject = locArray.getJSONObject(0);
				Map<String, String> locMap = new HashMap<String, String>();
				locMap.put("cityName", lObject.getString("name"));
				detail.setUserCities(locMap);
			}
			String workEx = object.getString("workExperience");
			// An empty workExperience leaves the list unset. Otherwise each entry becomes a map of
			// start, end and desc, with no title formatting.
			if (!workEx.equals("")) {
				JSONArray mArray = new JSONArray(workEx);
				List<Map<String, String>> list = new ArrayList<Map<String, String>>();
				for (int i = 0; i < mArray.length(); i++) {
					Map<String, String> map2 = new HashMap<String, String>();
					JSONObject itemWork = mArray.getJSONObject(i);
					map2.put("start", itemWork.getString("start"));
					map2.put("end", itemWork.getString("end"));
					map2.put("desc", itemWork.getString("desc"));
					list.add(map2);
				}
				detail.setWorkExperienceList(list);
			}
			String sign = object.getString("sign");
			if (sign != null && !sign.equals("")) {
				JSONArray mArray = new JSONArray(sign);
				// An empty sign array fails isNull(0), so the sign list stays unset rather than
				// being set to an empty list.
				if (!mArray.isNull(0)) {
					List<Map<String, String>> list = new ArrayList<Map<String, String>>();
					for (int i = 0; i < mArray.length(); i++) {
						Map<String, String> map2 = new HashMap<String, String>();
						JSONObject itemWork = mArray.getJSONObject(i);
						map2.put("id", itemWork.getString("id"));
						map2.put("icon", itemWork.getString("icon"));
						map2.put("name", itemWork.getString("name"));
						list.add(map2);
					}
					detail.setSignList(list);
				}
			}

			// Same handling as workExperience, applied to the education entries.
			String education = object.getString("education");
			if (!education.equals("")) {
				JSONArray mArray = new JSONArray(education);
				List<Map<String, String>> list = new ArrayList<Map<String, String>>();
				for (int i = 0; i < mArray.length(); i++) {
					Map<String, String> map2 = new HashMap<String, String>();
					JSONObject itemWork = mArray.getJSONObject(i);
					map2.put("start", itemWork.getString("start"));
					map2.put("end", itemWork.getString("end"));
					map2.put("desc", itemWork.getString("desc"));
					list.add(map2);
				}
				detail.setEducationList(list);
			}
			String v = object.getString("v");
			if (!v.equals("")) {
				// v must be longer than 5 characters and have a non-null first element before a
				// list is built; "[]" and "null" both leave vList unset.
				if (v.length() > 5) {
					JSONArray mArray = new JSONArray(v);
					if (!mArray.isNull(0)) {
						List<Map<String, String>> list = new ArrayList<Map<String, String>>();
						for (int i = 0; i < mArray.length(); i++) {
							JSONObject jObject = mArray.getJSONObject(i);
							Map<String, String> map1 = new HashMap<String, String>();
							map1.put("id", jObject.getString("id"));
							map1.put("icon", jObject.getString("icon"));
							map1.put("name", jObject.getString("name"));
							list.add(map1);
						}
						detail.setvList(list);
					}
				}
			}

			detail.setMyStar(object.getBoolean("isStar"));
			detail.setCourseCount(object.getString("courseCount"));
			detail.setName(object.getString("name"));
			detail.setUserId(object.getString("userId"));
			detail.setTeachYear(object.getString("teachYear"));
			// 解析introduction
			JSONObject introduction = new JSONObject(object.getString("introduction"));
			JSONArray image = new JSONArray(introduction.getString("image"));
			List<Map<String, String>> list2 = new ArrayList<Map<String, String>>();
			TeacherIntroduction mIntroduction = new TeacherIntroduction();
			// Each introduction image is kept as a map of id and image, in server order.
			for (int i = 0; i < image.length(); i++) {
				JSONObject itemObject = image.getJSONObject(i);
				Map<String, String> map1 = new HashMap<String, String>();
				map1.put("id", itemObject.getString("id"));
				map1.put("image", itemObject.getString("image"));
				list2.add(map1);
			}
			mIntroduction.setImageList(list2);
			JSONObject item = new JSONObject(introduction.getString("video"));
			Map<String, String> map1 = new HashMap<String, String>();
			map1.put("image", item.getString("image"));
			map1.put("url", item.getString("url"));
			mIntroduction.setVideoMap(map1);
			mIntroduction.setDescription(introduction.getString("description"));
			detail.setIntroduction(mIntroduction);
			// The detail is returned only when every step above succeeds; every exception is
			// logged and ends in the null return below.
			return detail;
		} catch (Exception e) {
			Log.d("ddd", "用户详情解析出错" + e);
		}
		return null;
	}

	/**
	 * 解析老师评论列表
	 * @param data
	 * @return
	 */
	public List<TeacherCommentsList> parseCommentsLists(String data) {
		List<TeacherCommentsList> list = null;
		try {
			// The list is created inside the try and set back to null on a JSONException, so
			// callers get either a complete list or null.
			list = new ArrayList<TeacherCommentsList>();
			JSONObject jsonObject = new JSONObject(data);
			String mJsonString = jsonObject.getString("data");
			// Logs the whole data payload at debug level before parsing.
			Log.d("ddd", mJsonString);
			JSONObject jsonObject2 = new JSONObject(mJsonString);
			// allCount and avgStar are read once from the envelope and copied onto every comment,
			// so each list item can show the totals on its own.
			String allCount = jsonObject2.getString("allCount");
			String avgStar = jsonObject2.getString("avgStar");
			String aList = jsonObject2.getString("list");
			JSONArray jsonArray = new JSONArray(aList);
			for (int i = 0; i < jsonArray.length(); i++) {
				TeacherCommentsList comment = new TeacherCommentsList();
				JSONObject item = jsonArray.getJSONObject(i);
				comment.setAllCommentCount(allCount);
				comment.setAvgStar(avgStar);
				comment.setBody(item.getString("body"));
				comment.setCommentId(item.getString("id"));
				comment.setCommentTime(item.getString("sendTime"));
				comment.setCommentUserId(item.getString("commentsId"));
				comment.setType(item.getString("type"));
				// star and totalPraise are read with getInt, which also accepts numeric strings
				// such as "4"; any other text throws and the whole list becomes null.
				comment.setStar(item.getInt("star"));
				comment.setTotalPraise(item.getInt("totalPraise"));
				String user = item.getString("user");
				// The commenting user's data is kept as a map of userId, name, photo and roleId.
				JSONObject jsonObject3 = new JSONObject(user);
				Map<String, String> map = new HashMap<String, String>();
				map.put("userId", jsonObject3.getString("userId"));
				map.put("name", jsonObject3.getString("name"));
				map.put("photo", jsonObject3.getString("photo"));
				map.put("roleId", jsonObject3.getString("roleId"));
				comment.setUserMap(map);
				list.add(comment);
			}
		} catch (JSONException e) {
			list = null;
		}
		return list;
	}

	/**
	 * 解析老师的课程列表
	 * @param data
	 * @return
	 */
	public List<TeacherCourse> parseTeacherCoursesList(String data) {
		List<TeacherCourse> mList = null;
		try {
			// Index j holds the label for weekday key j in teachdurationtime, so key "0" maps to
			// "周末" and key "1" to "周一".
			String[] startWeek = new String[] { "周末", "周一", "周二", "周三", "周四", "周五", "周六" };
			mList = new ArrayList<TeacherCourse>();
			JSONObject jsonObject = new JSONObject(data);
			String jsonString = jsonObject.getString("data");
			JSONArray mArray = new JSONArray(jsonString);
			for (int i = 0; i < mArray.length(); i++) {
				JSONObject jObject = mArray.getJSONObject(i);
				TeacherCourse course = new TeacherCourse();
				course.setAddress(jObject.getString("address"));
				course.setCourseId(jObject.getString("courseId"));
				course.setDescription(jObject.getString("description"));
				// isCollect, isExpired and isSignUp are booleans, and nearly every other key is
				// read with getString. A single missing or mistyped key in any course empties the
				// whole result, because the catch below sets the list to null.
				course.setCollect(jObject.getBoolean("isCollect"));
				// Both "courseId" and "courseID" are read, into two separate setters.
				course.setCourseID(jObject.getString("courseID"));
				course.setCategoryName(jObject.getString("categoryName"));
				course.setCategoryID(jObject.getString("categoryID"));
				course.setId(jObject.getString("id"));
				course.setT_photo(jObject.getString("T_photo"));
				course.setIntroduction(jObject.getString("introduction"));
				course.setExpired(jObject.getBoolean("isExpired"));
				course.setSignUp(jObject.getBoolean("isSignUp"));
				course.setTotalHours(jObject.getString("totalhours"));
				course.setIsteachhome(jObject.getString("isteachhome"));

				// location must be an object with x, y and info.
				Map<String, String> map = new HashMap<String, String>();
				String location = jObject.getString("location");
				JSONObject jsonObject2 = new JSONObject(location);
				map.put("y", jsonObject2.getString("y"));
				map.put("x", jsonObject2.getString("x"));
				map.put("info", jsonObject2.getString("info"));
				course.setLocationMap(map);
				// issametime is read here but used only after the other fields are set. The value
				// "1" means one schedule shared by every day.
				String issametime = jObject.getString("issametime");
				course.setName(jObject.getString("name"));
				course.setPrice(jObject.getString("price"));
				course.setPurpose(jObject.getString("purpose"));
				course.setRemark(jObject.getString("remark"));
				course.setSignUpEndDate(jObject.getString("signUpEndDate"));
				course.setSignUpStartDate(jObject.getString("signUpStartDate"));
				course.setSuit(jObject.getString("suit"));
				course.setTeachEndDate(jObject.getString("teachEndDate"));
				course.setTeachEndTime(jObject.getString("teachEndTime"));
				course.setTeacherStartTime(jObject.getString("teachStartTime"));
				course.setTeachStartDate(jObject.getString("teachStartDate"));
				course.setTeachTime(jObject.getString("teachTime"));
				course.setUnit(jObject.getString("unit"));
				course.setUserId(jObject.getString("userId"));
				course.setCoursenum(jObject.getString("coursenum"));
				// In the shared-schedule case, teachStartTime "08:30" and teachEndTime "10:00"
				// produce one entry with weekTime "1" and week "每天", and with startTime1 "08",
				// startTime2 "30", endTime1 "10", endTime2 "00". A time without ":" makes the [1]
				// index throw, which sets the whole result to null.
				if (issametime.equals("1")) { // 说明是每天的课程
					List<Map<String, String>> list = new ArrayList<Map<String, String>>();
					String[] startTime = jObject.getString("teachStartTime").split(":");
					String[] endTime = jObject.getString("teachEndTime").split(":");
					Map<String, String> map1 = new HashMap<String, String>();
					map1.put("weekTime", "1");
					map1.put("issametime", issametime);
					map1.put("week", "每天");
					map1.put("startTime1", startTime[0]);
					map1.put("startTime2", startTime[1]);
					map1.put("endTime1", endTime[0]);
					map1.put("endTime2", endTime[1]);
					list.add(map1);
					course.setTeachdurationtimeList(list);
				} else {
					String teachdurationtime = jObject.getString("teachdurationtime");
					// With separate schedules per day, teachdurationtime must be an object keyed
					// "0" to "6"; values of 10 characters or fewer leave the schedule list unset.
					if (teachdurationtime.length() > 10) {
						JSONObject jObject2 = new JSONObject(teachdurationtime);
						List<Map<String, String>> list = new ArrayList<Map<String, String>>();
						// Days are visited in key order 0 to 6, and only keys present with a
						// non-null value get an entry, so the list can be shorter than seven.
						for (int j = 0; j < 7; j++) {
							if (!jObject2.isNull(String.valueOf(j))) {
								Map<String, String> mmMap = new HashMap<String, String>();
								mmMap.put("weekTime", String.valueOf(j));
								mmMap.put("issametime", issametime);
								mmMap.put("week", startWeek[j]);
								// Reads the day's value back through the "weekTime" string just
								// stored, which equals String.valueOf(j).
								String string = jObject2.getString(mmMap.get("weekTime"));
								// For example {"1":{"start":"09:00","end":"11:30"}} yields
								// weekTime "1", week "周一", startTime1 "09", startTime2 "00",
								// endTime1 "11", endTime2 "30". A day whose value is 5 characters
								// or fewer still gets an entry, but with no time keys.
								if (string.length() > 5) {
									JSONObject jsonObject3 = new JSONObject(string);
									String[] s1 = jsonObject3.getString("start").split(":");
									String[] s2 = jsonObject3.getString("end").split(":");
									mmMap.put("startTime1", s1[0]);
									mmMap.put("startTime2", s1[1]);
									mmMap.put("endTime1", s2[0]);
									mmMap.put("endTime2", s2[1]);
								}
								list.add(mmMap);
							}
						}
						course.setTeachdurationtimeList(list);
					}
				}
				mList.add(course);
			}
		} catch (Exception e) {
			// Catches every exception, including index errors from split, and signals failure with
			// null.
			mList = null;
		}
		return mList;
	}

	/**
	 * 老师报名课程列表
	 * @param data
	 * @return
	 */
	public List<TeacherCourse> parseBaoMingTeacherCoursesList(String data) {
		// Reads a smaller set of fields than parseTeacherCoursesList; allCount from the envelope
		// is copied onto each course for paging.
		List<TeacherCourse> list = null;
		try {
			list = new ArrayList<TeacherCourse>();
			JSONObject jsonObject = new JSONObject(data);
			String jsonString = jsonObject.getString("data");
			JSONObject jsonObject2 = new JSONObject(jsonString);
			String allCount = jsonObject2.getString("allCount");
			JSONArray mArray = new JSONArray(jsonObject2.getString("list"));
			for (int i = 0; i < mArray.length(); i++) {
				JSONObject jObject = mArray.getJSONObject(i);
				TeacherCourse course = new TeacherCourse();
				course.setAddress(jObject.getString("address"));
				course.setAllCount(allCount);
				course.setCourseId(jObject.getString("courseId"));
				// courseID is filled from the "number" key here, while parseTeacherCoursesList
				// reads it from "courseID".
				course.setCourseID(jObject.getString("number"));
				course.setCoursenum(jObject.getString("coursenum"));
				course.setCollect(jObject.getBoolean("isCollect"));
				course.setUserId(jObject.getString("userId"));
				course.setSignUp(jObject.getBoolean("isSignUp"));
				course.setName(jObject.getString("name"));
				list.add(course);
			}
		} catch (JSONException e) {
			// A JSONException in any entry discards the whole list.
			list = null;
		}
		return list;
	}

	/**
	 * 解析老师详情页的课程的基本信息
	 * @param data
	 * @param isComplete
	 *            是否是完整的信息，日期信息是否过期或者是否报名
	 * @return
	 */
	public TeacherCourse parseTeacherCoursesDetail(String data, boolean isComplete) {
		// Stays null if anything fails, because the catch below resets it.
		TeacherCourse course = null;
		try {
			JSONObject jsonObject = new JSONObject(data);
			String jsonString = jsonObject.getString("data");
			JSONObject jObject = new JSONObject(jsonString);
			course = new TeacherCourse();
			course.setAddress(jObject.getString("address"));
			course.setCourseId(jObject.getString("courseId"));
			course.setDescription(jObject.getString("description"));
			// isExpired and isSignUp are read only when isComplete is true, so callers passing
			// false get the setters' defaults and the response does not need those keys.
			if (isComplete) {
				course.setExpired(jObject.getBoolean("isExpired"));
				course.setSignUp(jObject.getBoolean("isSignUp"));
			}
			// SignUpCount is read with getInt and is required, even when the sign-up list is
			// empty.
			course.setSignUpCount(jObject.getInt("SignUpCount"));
			String signUpList = jObject.getString("SignUpList");
			List<Map<String, String>> mList = new ArrayList<Map<String, String>>();
			// The participant list is always set, possibly empty. An empty string or an array
			// whose first element is missing or null leaves it with no entries.
			if (signUpList != null && !signUpList.equals("")) {
				JSONArray mArray = new JSONArray(signUpList);
				if (!mArray.isNull(0)) {
					for (int i = 0; i < mArray.length(); i++) {
						JSONObject mObject = mArray.getJSONObject(i);
						Map<String, String> map = new HashMap<String, String>();
						map.put("photo", mObject.getString("photo"));
						map.put("name", mObject.getString("name"));
						map.put("userId", mObject.getString("userId"));
						map.put("phone", mObject.getString("phone"));
						mList.add(map);
					}
				}
			}
			course.setParticipationList(mList);
			Map<String, String> map = new HashMap<String, String>();
			String location = jObject.getString("location");
			JSONObject jsonObject2 = new JSONObject(location);
			map.put("y", jsonObject2.getString("y"));
			map.put("x", jsonObject2.getString("x"));
			map.put("info", jsonObject2.getString("info"));
			course.setLocationMap(map);
			String user = jObject.getString("user");
			// The user object is kept only when its text is longer than 15 characters, which skips
			// "", "{}" and "null".
			if (user.length() > 15) {
				Map<String, String> map1 = new HashMap<String, String>();
				JSONObject jsonObject3 = new JSONObject(user);
				map1.put("id", jsonObject3.getString("id"));
				map1.put("photo", jsonObject3.getString("photo"));
				map1.put("phone", jsonObject3.getString("phone"));
				map1.put("name", jsonObject3.getString("name"));
				course.setUserMap(map1);
			}
			course.setName(jObject.getString("name"));
			course.setPrice(jObject.getString("price"));
			// Note the capitalised keys: "Number" here, and "SignUpCount"/"SignUpList" above, must
			// match the server's casing exactly.
			course.setNumber(jObject.getString("Number"));
			course.setPurpose(jObject.getString("purpose"));
			// isSameTime is read as a boolean here, whereas the list parser reads "issametime" as
			// the string "1".
			course.setSameTime(jObject.getBoolean("isSameTime"));
			course.setRemark(jObject.getString("remark"));
			course.setSignUpEndDate(jObject.getString("signUpEndDate"));
			course.setSignUpStartDate(jObject.getString("signUpStartDate"));
			course.setSuit(jObject.getString("suit"));
			course.setTeachEndDate(jObject.getString("teachEndDate"));
			course.setTotalHours(jObject.getString("totalHours"));
			course.setTeachEndTime(jObject.getString("teachEndTime"));
			course.setTeacherStartTime(jObject.getString("teachStartTime"));
			course.setTeachStartDate(jObject.getString("teachStartDate"));
			course.setTeachTime(jObject.getString("teachTime"));
			course.setUnit(jObject.getString("unit"));
			course.setCoursenum(jObject.getString("coursenum"));
			String teachdurationtime = jObject.getString("teachdurationtime");
			if (teachdurationtime.length() > 10) {
				List<Map<String, String>> list = new ArrayList<Map<String, String>>();
				JSONObject jObject2 = new JSONObject(teachdurationtime);
			}
		} catch (Exception e) {
			course = null;
		}
		return course;
	}

	/**
	 * 获取教学课程一级列表
	 * @param data
	 * @return
	 */
	public List<TeacherCourseList> parseTeacherCourse(String data) {
		try {
			// Builds a two-level category tree: each top-level entry holds its children in
			// childList.
			List<TeacherCourseList> list = new ArrayList<TeacherCourseList>();
			JSONObject jsonObject = new JSONObject(data);
			// 通过data获取数据
			String string = jsonObject.getString("data");
			JSONArray jsonArray = new JSONArray(string);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject item = jsonArray.getJSONObject(i);
				TeacherCourseList mTeacherCourseList = new TeacherCourseList();
				// 将第一条数据颜色设置为colorUpdate
				if (i == 0)
					mTeacherCourseList.setColorUpdate(true);
				mTeacherCourseList.setId(item.getString("id"));
				mTeacherCourseList.setIcon(item.getString("icon"));
				mTeacherCourseList.setParentId(item.getString("parentId"));
				mTeacherCourseList.setName(item.getString("name"));
				mTeacherCourseList.setIsDelete(item.getString("isDelete"));
				String childList = item.getString("childList");
				// childList is required and parsed without a length guard, so an empty string
				// throws and the method returns null.
				JSONArray jsonArray2 = new JSONArray(childList);
				List<TeacherCourseList> mLists = new ArrayList<TeacherCourseList>();
				for (int j = 0; j < jsonArray2.length(); j++) {
					JSONObject item2 = jsonArray2.getJSONObject(j);
					TeacherCourseList mCourseList = new TeacherCourseList();
					// isSelect must be a boolean (or "true"/"false"), otherwise getBoolean throws.
					mCourseList.setSelect(item2.getBoolean("isSelect"));
					mCourseList.setId(item2.getString("id"));
					mCourseList.setIcon(item2.getString("icon"));
					mCourseList.setParentId(item2.getString("parentId"));
					mCourseList.setName(item2.getString("name"));
					mCourseList.setIsDelete(item2.getString("isDelete"));
					mLists.add(mCourseList);
				}
				mTeacherCourseList.setChildList(mLists);
				list.add(mTeacherCourseList);
			}
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 获取课程所有数据
	 * @param data
	 * @return
	 */
	public Object[] parseAllTeacherCourse(String data) {
		try {
			// The result pairs two parallel lists by index: os[0].get(i) is a {name, id, select}
			// map for group i, and os[1].get(i) is that group's child list.
			List<List<TeacherCourseList>> lists = new ArrayList<List<TeacherCourseList>>();
			List<Map<String, String>> list = new ArrayList<Map<String, String>>();
			JSONObject jsonObject = new JSONObject(data);
			// 通过data获取数据
			String string = jsonObject.getString("data");
			JSONArray jsonArray = new JSONArray(string);
			for (int i = 0; i < jsonArray.length(); i++) {
				Map<String, String> map = new HashMap<String, String>();
				List<TeacherCourseList> mList = new ArrayList<TeacherCourseList>();
				JSONObject item = jsonArray.getJSONObject(i);
				TeacherCourseList mTeacherCourseList = new TeacherCourseList();
				// 将第一条数据颜色设置为colorUpdate
				if (i == 0)
					mTeacherCourseList.setColorUpdate(true);
				// 获取一级列表的名称和id
				map.put("name", item.getString("name"));
				map.put("id", item.getString("id"));
				// Every group starts unselected, with select set to the string "NO".
				map.put("select", "NO");
				list.add(map);
				JSONArray jsonArray2 = new JSONArray(item.getString("childList"));
				for (int j = 0; j < jsonArray2.length(); j++) {
					JSONObject item2 = jsonArray2.getJSONObject(j);
					TeacherCourseList mCourseList = new TeacherCourseList();
					// The first child of each group gets focus, so every non-empty group has
					// exactly one focused child.
					if (j == 0) {
						mCourseList.setFocus(true);
					}
					mCourseList.setSelect(item2.getBoolean("isSelect"));
					mCourseList.setId(item2.getString("id"));
					mCourseList.setIcon(item2.getString("icon"));
					mCourseList.setParentId(item2.getString("parentId"));
					mCourseList.setName(item2.getString("name"));
					mCourseList.setIsDelete(item2.getString("isDelete"));
					mList.add(mCourseList);
				}
				lists.add(mList);
			}

			// The array is built only after all groups parse; a JSONException returns null
			// instead.
			Object[] os = new Object[2];
			os[0] = list;
			os[1] = lists;
			return os;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 解析好学生传过来的个人中心
	 * @param data
	 * @return
	 */
	public GoodStudentsPersonal parsePersonal(String data) {
		try {
			JSONObject jsonObject = new JSONObject(data);
			String string = jsonObject.getString("data");
			JSONObject jsonObject2 = new JSONObject(string);
			// name, sex, roleId, userId and birthday are required; a missing key makes the method
			// return null.
			GoodStudentsPersonal personal = new GoodStudentsPersonal();
			personal.setName(jsonObject2.getString("name"));
			personal.setSex(jsonObject2.getString("sex"));
			personal.setRoleId(jsonObject2.getString("roleId"));
			personal.setUserId(jsonObject2.getString("userId"));
			personal.setBirthday(jsonObject2.getString("birthday"));
			// introduction must be an object that holds an image array, otherwise the whole parse
			// fails.
			String introduction = jsonObject2.getString("introduction");
			String image = new JSONObject(introduction).getString("image");
			JSONArray jsonArray = new JSONArray(image);
			// An empty image array leaves mImageList unset instead of setting an empty list.
			if (!jsonArray.isNull(0)) {
				List<Map<String, String>> list = new ArrayList<Map<String, String>>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jObject = jsonArray.getJSONObject(i);
					Map<String, String> map = new HashMap<String, String>();
					map.put("id", jObject.getString("id"));
					map.put("image", jObject.getString("image"));
					list.add(map);
				}
				personal.setmImageList(list);
			}
			return personal;
		} catch (Exception e) {
			Log.d("ddd", "个人中心" + e);
		}
		return null;
	}

	/**
	 * 解析收藏列表
	 * @param data
	 * @return
	 */
	public List<SortModel> parseCollect(String data, boolean isSort) {
		// Returns null on a JSONException and otherwise one SortModel per collected entry, in
		// server order.
		List<SortModel> list = null;
		try {
			list = new ArrayList<SortModel>();
			JSONObject jsonObject = new JSONObject(data);
			String jsonString = jsonObject.getString("data");
			JSONObject jsonObject2 = new JSONObject(jsonString);
			String collectList = jsonObject2.getString("list");
			// The collection total is copied onto every model, so each row can show it.
			String totalCollect = jsonObject2.getString("allCount");
			JSONArray jsonArray = new JSONArray(collectList);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject mObject = jsonArray.getJSONObject(i);
				SortModel model = new SortModel();
				String name = mObject.getString("name");
				// Sort letters are computed only when isSort is true; otherwise they stay unset.
				// This path uses the static characterParser, which getInstance() sets up.
				if (isSort) {
					String selling = characterParser.getSelling(name);
					// Takes the first character of the getSelling result in upper case. For
					// example, a result of "zhang" gives "Z", while an empty result gives "".
					String sortString = selling.length() > 0 ? selling.substring(0, 1).toUpperCase() : "";
					// 正则表达式，判断首字母是否是英文字母
					if (sortString.matches("[A-Z]")) {
						model.setSortLetters(sortString.toUpperCase());
					} else {
						model.setSortLetters("#");
					}
				}
				model.setTeacherType(mObject.getString("type"));
				model.setName(name);
				model.setAllCount(totalCollect);
				model.setPhoto(mObject.getString("photo"));
				model.setV(mObject.getString("v"));
				model.setCollectid(mObject.getString("collectId"));
				list.add(model);
			}
		} catch (JSONException e) {
			list = null;
		}
		return list;
	}

	/**
	 * 将名称数组转换为带首字母的排序数据
	 * @param date
	 * @return
	 */
	private List<SortModel> filledData(String[] date) {
		// Builds one SortModel per name, in input order, with the same sort-letter rule as
		// parseCollect. An empty array gives an empty list.
		List<SortModel> mSortList = new ArrayList<SortModel>();

		for (int i = 0; i < date.length; i++) {
			SortModel sortModel = new SortModel();
			sortModel.setName(date[i]);
			// 汉字转换成拼音
			String pinyin = characterParser.getSelling(date[i]);
			// Example: a getSelling result of "li" gives "L", a result starting with "3" gives
			// "3", and the check below then turns that into "#".
			String sortString = pinyin.length() > 0 ? pinyin.substring(0, 1).toUpperCase() : "";

			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}

			mSortList.add(sortModel);
		}
		return mSortList;

	}

	/**
	 * 解析任务中心列表
	 * @param data
	 * @return
	 */
	public List<TaskPersonal> parseTaskPersonal(String data) {
		try {
			List<TaskPersonal> list = new ArrayList<TaskPersonal>();
			JSONObject jsonObject = new JSONObject(data);
			String string = jsonObject.getString("data");
			JSONObject jsonObject2 = new JSONObject(string);
			String allCount = jsonObject2.getString("allCount");
			String string2 = jsonObject2.getString("list");
			JSONArray jsonArray = new JSONArray(string2);
			for (int i = 0; i < jsonArray.length(); i++) {
				TaskPersonal mTaskPersonal = new TaskPersonal();
				JSONObject item = jsonArray.getJSONObject(i);
				// allCount from the envelope is copied onto each task.
				mTaskPersonal.setAllCount(allCount);
				// 解析出user数据
				String user = item.getString("User");
				if (user.length() > 10) {
					JSONArray jsonArray2 = new JSONArray(user);
					for (int j = 0; j < jsonArray2.length(); j++) {
						JSONObject mObject = jsonArray2.getJSONObject(j);
						Map<String, String> map = new HashMap<String, String>();
						map.put("phone", mObject.getString("phone"));
						map.put("name", mObject.getString("name"));
						map.put("userId", mObject.getString("id"));
						map.put("photo", mObject.getString("photo"));
						mTaskPersonal.setMapUser(map);
					}
				}
				mTaskPersonal.setRewardpoints(item.getString("rewardpoints"));
				mTaskPersonal.setMile(item.getString("mile"));
				mTaskPersonal.setCreateTime(item.getString("createTime"));
				String computeTime = item.getString("computeTime");
				// 解析出computeTime数据
				if (computeTime.length() > 10) {
					JSONObject mObject = new JSONObject(computeTime);
					Map<String, String> map = new HashMap<String, String>();
					map.put("unit", mObject.getString("unit"));
					map.put("key", mObject.getString("key"));
					mTaskPersonal.setComputeTimeMap(map);
				}
				// 解析出location数据
				String location = item.getString("location");
				// Location here uses upper-case "X" and "Y" keys, unlike the lower-case keys in
				// the teacher and course parsers.
				if (location.length() > 10) {
					JSONObject mObject = new JSONObject(location);
					Map<String, String> map = new HashMap<String, String>();
					map.put("Y", mObject.getString("Y"));
					map.put("X", mObject.getString("X"));
					mTaskPersonal.setLocationMap(map);
				}
				mTaskPersonal.setSolveduserfloor(item.getString("solveduserfloor"));
				// status is a boolean here, whereas parseTaskDetails keeps the task's status as a
				// string in its map.
				mTaskPersonal.setStatus(item.getBoolean("status"));
				mTaskPersonal.setVideoThumbnail(item.getString("videoThumbnail"));
				// Server keys attachevideourl, attacheaudiourl and attacheimgurl are stored
				// through setters ending in "01".
				mTaskPersonal.setAttachevideourl01(item.getString("attachevideourl"));
				mTaskPersonal.setAttacheaudiourl01(item.getString("attacheaudiourl"));
				mTaskPersonal.setAttacheimgurl01(item.getString("attacheimgurl"));
				mTaskPersonal.setTaskId(item.getString("TaskId"));
				mTaskPersonal.setTaskName(item.getString("taskName"));
				mTaskPersonal.setContent(item.getString("content"));
				mTaskPersonal.setTotalsolution(item.getString("totalsolution"));
				list.add(mTaskPersonal);
			}
			return list;
		} catch (JSONException e) {
			// Logged at error level; the method then returns null, so one bad task drops the whole
			// page.
			Log.e("eee", "解析任务中心出错" + e);
		}
		return null;
	}

	/**
	 * 解析任务详情
	 * @param data
	 * @return
	 */
	public TaskDetail parseTaskDetails(String data) {
		try {
			// The detail is filled section by section, each behind a length guard. Any exception
			// from a present but malformed section, or from a missing key read with getString,
			// makes the method return null.
			TaskDetail detail = new TaskDetail();
			JSONObject jsonObject = new JSONObject(data);
			String string = jsonObject.getString("data");
			JSONObject mObject = new JSONObject(string);
			String user = mObject.getString("User");
			// 解析user数据
			if (user.length() > 10) {
				// The user map is created once, outside the loop. Each array element overwrites
				// the same keys, so the final map holds the values of the last element.
				Map<String, String> map = new HashMap<String, String>();
				JSONArray jsonArray = new JSONArray(user);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject item = jsonArray.getJSONObject(i);
					map.put("id", item.getString("id"));
					map.put("photo", item.getString("photo"));
					map.put("phone", item.getString("phone"));
					map.put("name", item.getString("name"));
					detail.setUserMap(map);
				}
			}
			String computeTime = mObject.getString("computeTime");
			// 解析computeTime
			if (computeTime.length() > 10) {
				JSONObject item = new JSONObject(computeTime);
				Map<String, String> map = new HashMap<String, String>();
				map.put("unit", item.getString("unit"));
				map.put("key", item.getString("key"));
				detail.setComputeTimeMap(map);
			}
			String teacher = mObject.getString("teacher");
			// 解析老师数据
			if (teacher.length() > 10) {
				// Unlike User, the teacher array keeps every element as its own map of id, photo,
				// phone and name.
				List<Map<String, String>> list = new ArrayList<Map<String, String>>();
				JSONArray jsonArray = new JSONArray(teacher);
				for (int i = 0; i < jsonArray.length(); i++) {
					Map<String, String> map = new HashMap<String, String>();
					JSONObject item = jsonArray.getJSONObject(i);
					map.put("id", item.getString("id"));
					map.put("photo", item.getString("photo"));
					map.put("phone", item.getString("phone"));
					map.put("name", item.getString("name"));
					list.add(map);
				}
				detail.setTeacherList(list);
			}
			String location = mObject.getString("location");
			// 解析location信息
			if (location.length() > 10) {
				JSONObject item = new JSONObject(location);
				Map<String, String> map = new HashMap<String, String>();
				// Location again uses upper-case "X" and "Y".
				map.put("Y", item.getString("Y"));
				map.put("X", item.getString("X"));
				detail.setLocationMap(map);
			}
			String solved = mObject.getString("solved");
			String commentList = mObject.getString("commentList");
			// 解析评论信息
			if (commentList.length() > 10) {
				JSONArray jsonArray = new JSONArray(commentList);
				List<CommentList> mList = new ArrayList<CommentList>();
				for (int i = 0; i < jsonArray.length(); i++) {
					CommentList mCommentList = new CommentList();
					JSONObject mJsonObject = jsonArray.getJSONObject(i);
					// isNull is true for a missing key as well as a JSON null, so comments without
					// replies skip the reply parse instead of throwing on getString.
					if (!mJsonObject.isNull("SubList")) {
						String subList = mJsonObject.getString("SubList");
						if (subList.length() > 10) {
							// 解析子类评论
							JSONArray jsonArray2 = new JSONArray(subList);
							List<CommentList> commentLists = new ArrayList<CommentList>();
							for (int j = 0; j < jsonArray2.length(); j++) {
								JSONObject item = jsonArray2.getJSONObject(j);
								CommentList commentList2 = new CommentList();
								commentList2.setBody(item.getString("body"));
								String computeTime2 = item.getString("computeTime");
								// The same computeTime rule as for the task applies to each reply:
								// more than 10 characters gives a unit/key map.
								if (computeTime2.length() > 10) {
									JSONObject item2 = new JSONObject(computeTime2);
									Map<String, String> map = new HashMap<String, String>();
									map.put("unit", item2.getString("unit"));
									map.put("key", item2.getString("key"));
									commentList2.setComputeTimeMap(map);
								}
								commentList2.setCreateTime(item.getString("createTime"));
								commentList2.setDialogId(item.getString("dialogId"));
								commentList2.setEditTime(item.getString("editTime"));
								commentList2.setAttacheaudiourl01(item.getString("attacheaudiourl"));
								commentList2.setAttacheimgurl01(item.getString("attacheimgurl"));
								commentList2.setAttachevideourl01(item.getString("attachevideourl"));
								commentList2.setVideoThumbnail(item.getString("videoThumbnail"));
								commentList2.setId(item.getString("id"));
								commentList2.setParentId(item.getString("parentId"));
								commentList2.setTotalreply(item.getString("totalreply"));
								commentList2.setType(item.getString("type"));
								String user2 = item.getString("user");
								// A reply's user is a single object here, not an array as with the
								// task's User key.
								if (user2.length() > 10) {
									Map<String, String> map = new HashMap<String, String>();
									JSONObject mJsonObject2 = new JSONObject(user2);
									map.put("id", mJsonObject2.getString("id"));
									map.put("photo", mJsonObject2.getString("photo"));
									map.put("phone", mJsonObject2.getString("phone"));
									map.put("name", mJsonObject2.getString("name"));
									commentList2.setUserMap(map);
								}
								commentLists.add(commentList2);
							}

							// The sub-list is set before the parent's own fields, but the parent
							// is added to mList only after all of them are read.
							mCommentList.setSubList(commentLists);
						}
					}
					mCommentList.setBody(mJsonObject.getString("body"));
					// 解析computeTime
					String computeTime1 = mJsonObject.getString("computeTime");
					if (computeTime1.length() > 10) {
						JSONObject item = new JSONObject(computeTime1);
						Map<String, String> map = new HashMap<String, String>();
						map.put("unit", item.getString("unit"));
						map.put("key", item.getString("key"));
						mCommentList.setComputeTimeMap(map);
					}
					mCommentList.setCreateTime(mJsonObject.getString("createTime"));
					mCommentList.setDialogId(mJsonObject.getString("dialogId"));
					mCommentList.setEditTime(mJsonObject.getString("editTime"));
					// isStandard is required on every top-level comment and must be a boolean.
					mCommentList.setStandard(mJsonObject.getBoolean("isStandard"));
					mCommentList.setAttacheaudiourl01(mJsonObject.getString("attacheaudiourl"));
					mCommentList.setAttacheimgurl01(mJsonObject.getString("attacheimgurl"));
					mCommentList.setAttachevideourl01(mJsonObject.getString("attachevideourl"));
					mCommentList.setVideoThumbnail(mJsonObject.getString("videoThumbnail"));
					mCommentList.setId(mJsonObject.getString("id"));
					mCommentList.setParentId(mJsonObject.getString("parentId"));
					mCommentList.setTotalreply(mJsonObject.getString("totalreply"));
					mCommentList.setType(mJsonObject.getString("type"));
					String user2 = mJsonObject.getString("user");
					if (user2.length() > 10) {
						Map<String, String> map = new HashMap<String, String>();
						JSONObject mJsonObject2 = new JSONObject(user2);
						map.put("id", mJsonObject2.getString("id"));
						map.put("photo", mJsonObject2.getString("photo"));
						map.put("phone", mJsonObject2.getString("phone"));
						map.put("name", mJsonObject2.getString("name"));
						mCommentList.setUserMap(map);
					}
					// Comments keep server order; a malformed one throws and makes the whole
					// detail null.
					mList.add(mCommentList);
				}
				detail.setCommentList(mList);
			}
			String task = mObject.getString("task");
			// 解析task
			if (task.length() > 10) {
				// The task is flattened into one map of strings. Note that "status" is kept as a
				// string here and the attachment URLs are stored under keys ending in "01".
				JSONObject item = new JSONObject(task);
				Map<String, String> map = new HashMap<String, String>();
				map.put("rewardpoints", item.getString("rewardpoints"));
				map.put("createTime", item.getString("createTime"));
				map.put("attacheimgurl01", item.getString("attacheimgurl"));
				map.put("attachevideourl01", item.getString("attachevideourl"));
				map.put("attacheaudiourl01", item.getString("attacheaudiourl"));
				map.put("videoThumbnail", item.getString("videoThumbnail"));
				map.put("solveduserfloor", item.getString("solveduserfloor"));
				// getString turns a boolean status into "true" or "false", so callers compare text
				// rather than a boolean.
				map.put("status", item.getString("status"));
				map.put("twocategoryid", item.getString("twocategoryid"));
				map.put("content", item.getString("content"));
				map.put("id", item.getString("id"));
				map.put("totalsolution", item.getString("totalsolution"));
				map.put("categoryid", item.getString("categoryid"));
				map.put("taskname", item.getString("taskname"));
				detail.setTaskMap(map);
			}
			return detail;
		} catch (Exception e) {
			// Logs every exception from the detail parse at debug level; the method then returns
			// null.
			Log.d("eee", "解析任务出错" + e);
		}
		return null;
	}
}
