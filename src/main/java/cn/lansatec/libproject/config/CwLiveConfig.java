/*
 * Holds the options for one liveness-check session as a serializable, chainable builder: each
 * setter stores a value and returns the same instance, and the getters read it back. Some setters
 * clamp their input (faceHackCount and actionGroup to at least 1, prepareStageTimeout to at least
 * 0), while the others store it as given. getRandomActionList turns actionList, actionCount and
 * randomAction into the played sequence, which always starts with action 1, and it changes
 * actionList and actionCount as it goes. Callbacks, custom classes and the encoder are transient,
 * so Java serialization drops them; clone shares them by reference but copies the action list.
 */
package cn.lansatec.libproject.config;

import android.content.Context;

import cn.lansatec.libproject.Builder;
import cn.lansatec.libproject.callback.FrontDetectCallback;
import cn.lansatec.libproject.callback.FrontLiveCallback;
import cn.lansatec.libproject.callback.ResultCallBack;
import cn.lansatec.libproject.callback.ResultPageCallback;
import cn.lansatec.libproject.enc.IEnc;
import cn.lansatec.libproject.enc.DefaultEnc;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements Serializable but not Cloneable; clone below builds a new instance itself.
 */
public class CwLiveConfig implements Serializable {

  /**
   * Fixed id, so reading a serialized config does not depend on a computed class id.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Defaults to an empty string, so getLicence returns non-null unless licence(null) was called.
   */
  private String licence = "";

  /**
   * Static helper that only forwards the context and result code to Builder.setFaceResult; it
   * reads and writes no instance state.
   */
  public static void setFaceResult(final Context act, int faceResult) {
    Builder.setFaceResult(act, faceResult);
  }

  /**
   * Source-retention marker with no members: it is gone at runtime, and the hackMode setter does
   * not check the value.
   */
  @Retention(RetentionPolicy.SOURCE)
  public @interface HackMode {

  }

  /**
   * Every instance starts with its own copy of this list as its actionList.
   */
  private static final List<Integer> defaultActionList = new ArrayList<>();
  static {
    // Insertion order matters: with randomAction off, the first actionCount entries are played in
    // this order, so the default count of 3 gives [1, 2, 4, 16].
    defaultActionList.add(2);
    defaultActionList.add(4);
    defaultActionList.add(16);
    defaultActionList.add(8);
  }

  /**
   * Leaves every field at its declared default; clone relies on this and then overwrites each
   * field.
   */
  public CwLiveConfig() {

  }

  /**
   * 随机动作个数
   */
  @Retention(RetentionPolicy.SOURCE)
  public @interface ActionCount {

  }

  /**
   * 人脸防攻击数量，大于等于1，默认3
   */
  private int faceHackCount = 3;
  /**
   * 是否使用彩色闪光灯
   */
  private boolean liveByFlashColors = false;

  /** 分组个数 */
  private int actionGroup = 1;
  /**
   * 随机动作的数量，默认3
   */
  private int actionCount = 3;


  /**
   * 动作列表
   * 随机出来的动作序列：数量为 actionCount + 1，第一个动作为1
   */
  private List<Integer> actionList = new ArrayList<>(defaultActionList);


  /**
   * 是否乱序随机动作，默认true
   */
  private boolean randomAction = true;

  /**
   * 返回各个动作的图片，默认false
   */
  private boolean returnActionPic = false;

  /**
   * 准备阶段超时时间，默认0
   */
  private int prepareStageTimeout = 0;

  /**
   * 动作阶段超时时间，默认8
   */
  private int actionStageTimeout = 8;

  /**
   * 是否播放声音，默认true
   */
  private boolean playSound = true;
  /**
   * 防攻击模式，默认2，取值1时为前摄防攻击
   */
  @HackMode
  private int hackMode = 2;

  /**
   * 是否显示准备页，默认true
   */
  private boolean showReadyPage = true;

  /**
   * 是否显示成功结果页，默认true
   */
  private boolean showSuccessResultPage = true;

  /**
   * 是否显示失败结果页，默认true
   */
  private boolean showFailResultPage = true;

  /**
   * 检查运行环境开关
   */
  private boolean checkRuntimeEnvironment = true;

  /**
   * 是否拦截不安全运行环境
   */
  private boolean interceptUnsafeRuntimeEnvironment = true;

  /**
   * ReadyPage 水印
   */
  private String hiddenWatermask;

  /**
   * ReadyPage 底部提示语
   */
  private String bottomTipsString;

  /**
   * facing 摄像头前置，后置
   */
  private int facing = 1;

  /**
   * saveLogoPath，保存logo路径
   */
  private String saveLogoPath = "";

  /**
   * imageCompressionRatio，图片压缩比例
   */
  private int imageCompressionRatio = 100;
  /**
   * 错误页面是否展示dialog 默认false
   */
  private boolean errorDialog = false;


  /**
   * 美颜开关
   */
  private boolean beauty = false;
  /**
   * 美颜级别
   */
  private int beautyLevel = 2;
  /**
   * 美颜类型
   */
  private int beautyType = 6;


  /**
   * 自定义UI类
   */
  private transient Class fragmentClass = null;
  /**
   * 人脸跟踪类
   */
  private transient Class faceTrackClass = null;
  /**
   * 人脸优选参数加密方式
   *
   * @see IEnc
   * @see DefaultEnc
   */
  private transient IEnc faceParamsEnc = new DefaultEnc();

  /**
   * Transient, so Java serialization does not write it. After a serialize-and-read round trip,
   * these and the other transient fields are null. Even faceParamsEnc is null then, because field
   * initializers do not run when a Serializable object is read back.
   */
  private transient FrontLiveCallback frontLiveCallback;
  private transient ResultCallBack resultCallBack;
  private transient FrontDetectCallback frontDetectCallback;
  private transient ResultPageCallback resultPageCallback;

  public CwLiveConfig licence(String licence) {
    this.licence = licence;
    return this;
  }

  /**
   * Values below 1 become 1, so 0 or -5 both store 1.
   */
  public CwLiveConfig faceHackCount(int faceHackCount) {
    this.faceHackCount = Math.max(faceHackCount, 1);
    return this;
  }

  public CwLiveConfig liveByFlashColors(boolean liveByFlashColors) {
    this.liveByFlashColors = liveByFlashColors;
    return this;
  }

  /**
   * Clamped to at least 1, the same as faceHackCount; getActionGroup clamps again on read.
   */
  public CwLiveConfig actionGroup(int actionGroup) {
    this.actionGroup = Math.max(actionGroup, 1);
    return this;
  }

  /**
   * Stored as given. getRandomActionList later lowers it to the action list size, so a count of 6
   * with four actions becomes 4 after the first draw.
   */
  public CwLiveConfig actionCount(@ActionCount int actionCount) {
    this.actionCount = actionCount;
    return this;
  }

  /**
   * Keeps the caller's list itself, not a copy. When randomAction is on, getRandomActionList
   * shuffles it in place, so the list must support set and the caller sees its order change. Null
   * is accepted and becomes an empty list on the next draw.
   */
  public CwLiveConfig actionList(List<Integer> actionList) {
    this.actionList = actionList;
    return this;
  }

  /**
   * When false, getRandomActionList takes the first actionCount entries in list order and does not
   * shuffle.
   */
  public CwLiveConfig randomAction(boolean randomAction) {
    this.randomAction = randomAction;
    return this;
  }

  public CwLiveConfig returnActionPic(boolean returnActionPic) {
    this.returnActionPic = returnActionPic;
    return this;
  }

  /**
   * Negative values become 0; actionStageTimeout below has no such clamp.
   */
  public CwLiveConfig prepareStageTimeout(int prepareStageTimeout) {
    this.prepareStageTimeout = Math.max(prepareStageTimeout, 0);
    return this;
  }

  public CwLiveConfig actionStageTimeout(int actionStageTimeout) {
    this.actionStageTimeout = actionStageTimeout;
    return this;
  }

  public CwLiveConfig playSound(boolean playSound) {
    this.playSound = playSound;
    return this;
  }

  /**
   * Stored unchecked; isFrontHack compares it against 1.
   */
  public CwLiveConfig hackMode(@HackMode int hackMode) {
    this.hackMode = hackMode;
    return this;
  }

  public CwLiveConfig showReadyPage(boolean showReadyPage) {
    this.showReadyPage = showReadyPage;
    return this;
  }

  public CwLiveConfig showSuccessResultPage(boolean showSuccessResultPage) {
    this.showSuccessResultPage = showSuccessResultPage;
    return this;
  }

  public CwLiveConfig showFailResultPage(boolean showFailResultPage) {
    this.showFailResultPage = showFailResultPage;
    return this;
  }

  /**
   * Sets both runtime-environment flags in one call; neither flag has a setter of its own.
   */
  public CwLiveConfig checkRuntimeEnvironment(
      boolean checkRuntimeEnvironment,
      boolean interceptUnsafeRuntimeEnvironment) {
    this.checkRuntimeEnvironment = checkRuntimeEnvironment;
    this.interceptUnsafeRuntimeEnvironment = interceptUnsafeRuntimeEnvironment;
    return this;
  }

  public CwLiveConfig facing(int facing) {
    this.facing = facing;
    return this;
  }

  public CwLiveConfig saveLogoPath(String saveLogoPath) {
    this.saveLogoPath = saveLogoPath;
    return this;
  }

  public CwLiveConfig imageCompressionRatio(int imageCompressionRatio) {
    this.imageCompressionRatio = imageCompressionRatio;
    return this;
  }

  public CwLiveConfig hiddenWatermask(String hiddenWatermask) {
    this.hiddenWatermask = hiddenWatermask;
    return this;
  }

  public CwLiveConfig bottomTipsString(String bottomTipsString) {
    this.bottomTipsString = bottomTipsString;
    return this;
  }

  public CwLiveConfig errorDialog(boolean errorDialog) {
    this.errorDialog = errorDialog;
    return this;
  }

  public CwLiveConfig beauty(boolean beauty) {
    this.beauty = beauty;
    return this;
  }

  /**
   * 美颜级别
   */
  public CwLiveConfig beautyLevel(int beautyLevel) {
    this.beautyLevel = beautyLevel;
    return this;
  }

  /**
   * 美颜类型
   */
  public CwLiveConfig beautyType(int beautyType) {
    this.beautyType = beautyType;
    return this;
  }

  /**
   * 复制配置，动作列表另建副本
   */
  @Override
  public CwLiveConfig clone() {
    // Builds a fresh instance and copies each field by hand instead of calling Object.clone, so
    // Cloneable is not needed. Any field added later must also be copied here, or the copy keeps
    // its default.
    CwLiveConfig result = new CwLiveConfig();
    // Goes through the setter, which is a plain assignment, so the licence is copied unchanged.
    result.licence(licence);
    result.checkRuntimeEnvironment = checkRuntimeEnvironment;
    result.interceptUnsafeRuntimeEnvironment = interceptUnsafeRuntimeEnvironment;

    result.faceHackCount = faceHackCount;
    result.liveByFlashColors = liveByFlashColors;
    result.actionGroup = actionGroup;
    result.actionCount = actionCount;
    // A new list, so shuffling the copy's actions in getRandomActionList leaves the original's
    // order alone; the Integer elements themselves are shared.
    result.actionList = new ArrayList<>(actionList);
    result.randomAction = randomAction;
    result.returnActionPic = returnActionPic;

    result.prepareStageTimeout = prepareStageTimeout;
    result.actionStageTimeout = actionStageTimeout;
    result.playSound = playSound;
    result.hackMode = hackMode;
    result.showReadyPage = showReadyPage;
    result.showSuccessResultPage = showSuccessResultPage;
    result.showFailResultPage = showFailResultPage;
    result.facing = facing;
    result.saveLogoPath = saveLogoPath;
    result.imageCompressionRatio = imageCompressionRatio;

    result.hiddenWatermask = hiddenWatermask;

    result.bottomTipsString = bottomTipsString;

    result.errorDialog=errorDialog;

    result.beauty=beauty;
    result.beautyType=beautyType;
    result.beautyLevel=beautyLevel;

    // Classes, encoder and callbacks are shared by reference, so both configs call back into the
    // same objects.
    result.fragmentClass = fragmentClass;
    result.faceTrackClass = faceTrackClass;
    result.faceParamsEnc = faceParamsEnc;
    result.frontLiveCallback = frontLiveCallback;
    result.resultCallBack = resultCallBack;
    result.frontDetectCallback = frontDetectCallback;
    result.resultPageCallback = resultPageCallback;
    return result;
  }

  public String getLicence() {
    return licence;
  }

  public int getFaceHackCount() {
    return faceHackCount;
  }

  public boolean isLiveByFlashColors() {
    return liveByFlashColors;
  }

  public int getActionGroup() {
    // Clamps again on read, so the result is at least 1 whatever the field holds.
    return Math.max(actionGroup, 1);
  }

  @ActionCount
  public int getActionCount() {
    // Reflects any lowering done by an earlier getRandomActionList call.
    return actionCount;
  }

  public List<Integer> getActionList() {
    // Returns the live field, so changes made through it affect later draws.
    return actionList;
  }

  public boolean isRandomAction() {
    return randomAction;
  }

  public boolean isReturnActionPic() {
    return returnActionPic;
  }

  public int getPrepareStageTimeout() {
    return prepareStageTimeout;
  }

  public int getActionStageTimeout() {
    return actionStageTimeout;
  }

  public boolean isPlaySound() {
    return playSound;
  }

  @HackMode
  public int getHackMode() {
    return hackMode;
  }

  /**
   * 是否为前摄防攻击
   */
  public boolean isFrontHack() {
    // True only for hackMode 1; the default of 2 gives false.
    return getHackMode() == 1;
  }

  public boolean isShowReadyPage() {
    return showReadyPage;
  }

  public boolean isShowSuccessResultPage() {
    return showSuccessResultPage;
  }

  public boolean isShowFailResultPage() {
    return showFailResultPage;
  }

  public boolean isCheckRuntimeEnvironment() {
    return checkRuntimeEnvironment;
  }

  public boolean isInterceptUnsafeRuntimeEnvironment() {
    return interceptUnsafeRuntimeEnvironment;
  }

  public int getFacing() {
    return facing;
  }

  public String getSaveLogoPath() {
    return saveLogoPath;
  }

  public int getImageCompressionRatio() {
    return imageCompressionRatio;
  }

  public String getHiddenWatermask() {
    return hiddenWatermask;
  }

  public String getBottomTipsString() {
    return bottomTipsString;
  }

  public boolean isErrorDialog() {
    return errorDialog;
  }

  public boolean isBeauty() {
    return beauty;
  }

  public int getBeautyLevel() {
    return beautyLevel;
  }

  public int getBeautyType() {
    return beautyType;
  }

  @Override
  public String toString() {
    // Includes the licence and the action, flash, timing, sound, page, camera, logo-path and
    // compression settings, with the success-page flag under the label showResultPage.
    // Runtime-check, watermark, tips, dialog, beauty and callback fields are left out.
    return "CwLiveConfig{" +
        "licence='" + licence + '\'' +
        ", faceHackCount=" + faceHackCount +
        ", isLiveByFlashColors=" + liveByFlashColors +
        ", actionGroup=" + actionGroup +
        ", actionCount=" + actionCount +
        ", actionList=" + actionList +
        ", randomAction=" + randomAction +
        ", returnActionPic=" + returnActionPic +
        ", prepareStageTimeout=" + prepareStageTimeout +
        ", actionStageTimeout=" + actionStageTimeout +
        ", playSound=" + playSound +
        ", hackMode=" + hackMode +
        ", showReadyPage=" + showReadyPage +
        ", showResultPage=" + showSuccessResultPage +
        ", showFailResultPage=" + showFailResultPage +
        ", facing=" + facing +
        ", saveLogoPath='" + saveLogoPath + '\'' +
        ", imageCompressionRatio=" + imageCompressionRatio +
        '}';
  }


  /**
   * 添加一个图片采集的回调
   */
  public CwLiveConfig frontLiveCallback(FrontLiveCallback frontLiveCallback) {
    this.frontLiveCallback = frontLiveCallback;
    return this;
  }

  public FrontLiveCallback getFrontLiveCallback() {
    return this.frontLiveCallback;
  }

  /**
   * 设置自定义UI
   */
  public CwLiveConfig ui(Class clazz) {
    fragmentClass = clazz;
    return this;
  }

  public Class getFragmentClass() {
    return fragmentClass;
  }

  public Class getFaceTrackClass() {
    return faceTrackClass;
  }

  /**
   * 设置自定义人脸跟踪
   */
  public CwLiveConfig faceTrackClass(Class clazz) {
    faceTrackClass = clazz;
    return this;
  }

  @Deprecated
  public CwLiveConfig faceParamsEnc(IEnc faceParamsEnc) {
    this.faceParamsEnc = faceParamsEnc;
    return this;
  }

  public IEnc getFaceParamsEnc() {
    return faceParamsEnc;
  }

  /**
   * 返回检测过程的回调
   */
  public CwLiveConfig frontDetectCallback(FrontDetectCallback frontDetectCallback) {
    this.frontDetectCallback = frontDetectCallback;
    return this;
  }

  public FrontDetectCallback getFrontDetectCallback() {
    return this.frontDetectCallback;
  }

  /**
   * 返回最终结果的回调
   */
  public CwLiveConfig resultCallBack(ResultCallBack resultCallBack) {
    this.resultCallBack = resultCallBack;
    return this;
  }

  public ResultCallBack getResultCallBack() {
    return this.resultCallBack;
  }

  public ResultPageCallback getResultPageCallback() {
    return resultPageCallback;
  }

  public CwLiveConfig resultPageCallback(ResultPageCallback resultPageCallback) {
    this.resultPageCallback = resultPageCallback;
    return this;
  }

  public void startActivty(Context act, Class clazz) {
    // Hands this same instance, not a clone, to Builder.startLiveActivty together with the target
    // class.
    Builder.startLiveActivty(act, this, clazz);
  }

  /**
   * Builds the action sequence for one session: action 1 first, then up to actionCount entries
   * from actionList, shuffled when randomAction is set. With default settings a draw might shuffle
   * to [16, 2, 8, 4], take [16, 2, 8], find a member of each pair and return [1, 16, 2, 8]. As
   * side effects, actionList is shuffled in place or replaced, and actionCount is lowered to the
   * list size.
   */
  public List<Integer> getRandomActionList() {
    //动作个数  随机动作列表
    if (actionList == null) {
      // A null list is replaced on the field itself, so the checks below can call isEmpty and
      // size.
      actionList = Collections.emptyList();
    }
    // Either case yields just [1], and a fresh list is returned on each call.
    if (actionCount == 0 || actionList.isEmpty()) {
      // 只有首个固定动作1
      List<Integer> actionList = new ArrayList<>(8);
      // This local list shadows the field, so the field is not touched on this path.
      actionList.add(0, 1);
      return actionList;
    }

    // The clamp is stored. With 4 actions and actionCount 6 the field becomes 4, which keeps
    // subList below in range, and later getActionCount calls see 4.
    actionCount = Math.min(actionList.size(), actionCount);

    //随机取动作
    List<Integer> playActionList = null;
    if (!isRandomAction()) {
      //不是随机取动作
      playActionList = new ArrayList<>(8);
      playActionList.add(0, 1);
      // addAll copies the subList view into a new list, so for the default list and actionCount 2
      // this returns a separate [1, 2, 4].
      playActionList.addAll(actionList.subList(0, actionCount));
      return playActionList;
    } else if (actionCount > 1 && actionCount <= 4) {
      // 动作分两组(2,4)与(16,8)，尽量使抽取结果覆盖列表中已有的组
      boolean hasFirstPair = actionList.contains(2) || actionList.contains(4);
      // The pair checks look at the whole list, so the retry loops below only ask for a group that
      // can actually be drawn.
      boolean hasSecondPair = actionList.contains(16) || actionList.contains(8);
      boolean visitAll = false;
      // Both groups are present, so reshuffle until the sample holds one of 2 or 4 and one of 16
      // or 8; such a sample exists because actionCount is at least 2. For example, actionCount 2
      // over [2, 4, 16, 8] rejects [4, 2] and retries until a mix like [8, 4] comes up.
      if (hasFirstPair && hasSecondPair) {
        while (!visitAll) {
          Collections.shuffle(actionList);
          // Copied out of the subList view, so later reshuffles of actionList do not change the
          // kept sample.
          playActionList = new ArrayList<>(actionList.subList(0, actionCount));
          if ((playActionList.contains(2) || playActionList.contains(4))
              && (playActionList.contains(16)
              || playActionList.contains(8))) {
            visitAll = true;
          }
        }
      } else if (hasFirstPair) {
        // Only the 2/4 group is present: retry until the sample has one of them, while other
        // entries may fill the rest.
        while (!visitAll) {
          Collections.shuffle(actionList);
          playActionList = new ArrayList<>(actionList.subList(0, actionCount));
          if (playActionList.contains(2)
              || playActionList.contains(4)) {
            visitAll = true;
          }
        }
      } else if (hasSecondPair) {
        // Only the 16/8 group is present: retry until the sample has one of them.
        while (!visitAll) {
          Collections.shuffle(actionList);
          playActionList = new ArrayList<>(actionList.subList(0, actionCount));
          if (playActionList.contains(16)
              || playActionList.contains(8)) {
            visitAll = true;
          }
        }
      } else {
        // Neither group is present, so any single shuffle is accepted.
        Collections.shuffle(actionList);
        playActionList = new ArrayList<>(actionList.subList(0, actionCount));
      }
    } else {
      // Counts of 1 or above 4 skip the group rule and take the first actionCount entries after
      // one shuffle, so actionCount 1 gives 1 followed by one random entry.
      Collections.shuffle(actionList);
      playActionList = new ArrayList<>(actionList.subList(0, actionCount));
    }
    if (playActionList == null) {
      playActionList = new ArrayList<>();
    }
    // Prepended after sampling, so action 1 never takes part in the shuffle or the group checks.
    playActionList.add(0, 1);
    return playActionList;
  }


}
