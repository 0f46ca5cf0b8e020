package com.pelleza.ytly.net;

import com.pelleza.ytly.model.ActivityInfo;
import com.pelleza.ytly.model.Address;
import com.pelleza.ytly.model.BankInfo;
import com.pelleza.ytly.model.Banner;
import com.pelleza.ytly.model.CarRentingOrder;
import com.pelleza.ytly.model.CardPictures;
import com.pelleza.ytly.model.CollectionPage;
import com.pelleza.ytly.model.CommentInfo;
import com.pelleza.ytly.model.Configuration;
import com.pelleza.ytly.model.CouponPage;
import com.pelleza.ytly.model.CustomTravelOrder;
import com.pelleza.ytly.model.ElectronicTicket;
import com.pelleza.ytly.model.EquipmentStoreInfo;
import com.pelleza.ytly.model.ExpandInfo;
import com.pelleza.ytly.model.ExpandOrder;
import com.pelleza.ytly.model.FiledInfo;
import com.pelleza.ytly.model.FoodStore;
import com.pelleza.ytly.model.FunctionType;
import com.pelleza.ytly.model.GoodsInfo;
import com.pelleza.ytly.model.GoodsOrderPage;
import com.pelleza.ytly.model.Homestay;
import com.pelleza.ytly.model.IncomeAndExpenditurePage;
import com.pelleza.ytly.model.IntegralDetail;
import com.pelleza.ytly.model.Label;
import com.pelleza.ytly.model.Match;
import com.pelleza.ytly.model.MyCard;
import com.pelleza.ytly.model.OrderElectronicsCardInfo;
import com.pelleza.ytly.model.OrderEntityCardInfo;
import com.pelleza.ytly.model.OrderInfo;
import com.pelleza.ytly.model.RechargeUser;
import com.pelleza.ytly.model.RegistrationUser;
import com.pelleza.ytly.model.ResultData;
import com.pelleza.ytly.model.SearchInfo;
import com.pelleza.ytly.model.SignInInfo;
import com.pelleza.ytly.model.SignInfo;
import com.pelleza.ytly.model.SponAcitvity;
import com.pelleza.ytly.model.SponMatch;
import com.pelleza.ytly.model.SponTicket;
import com.pelleza.ytly.model.SponsInfo;
import com.pelleza.ytly.model.SponsRelease;
import com.pelleza.ytly.model.SysMessage;
import com.pelleza.ytly.model.Ticket;
import com.pelleza.ytly.model.TicketProject;
import com.pelleza.ytly.model.UserInfo;
import com.pelleza.ytly.model.VipExplain;

import io.reactivex.Flowable;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * @作用 接口管理
 */
public interface HttpApi {

    //校验注册验证码
    @POST("outdoor/api/basic/registerVerificationCode")
    Flowable<ResultData<FunctionType>> registerVerificationCode(@Query("phone") String phone, @Query("code") String code, @Query("type") int type);

    //手机号 获取验证码
    @POST("outdoor/api/basic/verify")
    Flowable<ResultData<FunctionType>> getVerify(@Query("type") int type, @Query("phone") String phone);


    //第三方登录
    @FormUrlEncoded
    @POST("outdoor/api/basic/thirdLogin")
    Flowable<ResultData<Map<String, String>>> thirdLogin(@Field("thirdType") int thirdType, @Field("thirdId") String thirdId, @Field("thirdUrl") String thirdUrl, @Field("thirdName") String thirdName);

    //绑定手机号(注册)
    @FormUrlEncoded
    @POST("outdoor/api/basic/bindPhone")
    Flowable<ResultData<FunctionType>> bindPhone(@Field("token") String token, @Field("phone") String phone, @Field("code") int code, @Field("password") String password, @Field("invitCode") String invitCode);


    //验证手机号
    @FormUrlEncoded
    @POST("outdoor/api/basic/verificationPhone")
    Flowable<ResultData<FunctionType>> verificationPhone(@Field("token") String token, @Field("code") String code, @Field("phone") String phone);


    //注册(带邀请码)
    @FormUrlEncoded
    @POST("outdoor/api/basic/register")
    Flowable<ResultData<UserInfo>> register(@Field("phone") String phone, @Field("code") int code, @Field("password") String password, @Field("invitCode") int invitCode);

    //登录
    @FormUrlEncoded
    @POST("outdoor/api/basic/login")
    Flowable<ResultData<Map<String,String>>> login(@Field("phone") String phone, @Field("password") String password);


    //注册
    @FormUrlEncoded
    @POST("outdoor/api/basic/register")
    Flowable<ResultData<UserInfo>> register(@Field("phone") String phone, @Field("code") int code, @Field("password") String password);


    //换绑手机号
    @FormUrlEncoded
    @POST("outdoor/api/basic/bindNewPhone")
    Flowable<ResultData<FunctionType>> bindNewPhone(@Field("token") String token, @Field("code") String code, @Field("phone") String phone);


    //修改密码
    @FormUrlEncoded
    @POST("outdoor/api/basic/changePassword")
    Flowable<ResultData<UserInfo>> changePassword(@Field("code") int code, @Field("phone") String phone, @Field("password") String password);

    ////////////////
    //我的页面
    @FormUrlEncoded
    @POST("outdoor/api/info/myData")
    Flowable<ResultData<UserInfo>> getMyData(@Field("token") String token);


    //选择礼品卡
    @FormUrlEncoded
    @POST("outdoor/api/info/getUserGiftList")
    Flowable<ResultData<Map<String, List<MyCard>>>> getUserGiftList(@Field("token") String token, @Field("status") int status, @Field("page") int page, @Field("pageSize") int pageSize);

    //我的钱包
    @FormUrlEncoded
    @POST("outdoor/api/info/myWallet")
    Flowable<ResultData<Map<String, String>>> myWallet(@Field("token") String token, @Field("type") int type);


    //获取会员折扣说明
    @FormUrlEncoded
    @POST("outdoor/api/other/getVipDisCountExplain")
    Flowable<ResultData<Map<String, List<VipExplain>>>> getVipDisCountExplain(@Field("token") String token);


    //获取系统消息
    @FormUrlEncoded
    @POST("outdoor/api/other/getSysMessage")
    Flowable<ResultData<List<SysMessage>>> getSysMessage(@Field("token") String token, @Field("page") int page, @Field("pageSize") int pageSize);


    //我的优惠券列表
    @FormUrlEncoded
    @POST("outdoor/api/info/couponsList")
    Flowable<ResultData<CouponPage>> couponsList(@Field("token") String token, @Field("page") int page, @Field("pageSize") int pageSize);

    //订单优惠券列表
    @FormUrlEncoded
    @POST("outdoor/api/info/couponsList")
    Flowable<ResultData<CouponPage>> orderCoup(@Field("token") String token, @Field("orderId") String orderId, @Field("page") int page, @Field("pageSize") int pageSize);


    //优惠券说明
    @GET("outdoor/api/info/couponDescription")
    Flowable<ResultData<Map<String, String>>> couponDescription();

    //礼品卡图片
    @POST("outdoor/api/info/giftCardGetPictures")
    Flowable<ResultData<CardPictures>> giftCardGetPictures();


    //积分商品订单列表
    @FormUrlEncoded
    @POST("outdoor/api/info/integralGoodOrderList")
    Flowable<ResultData<GoodsOrderPage>> integralGoodOrderList(@Field("token") String token, @Field("orderStatus") int orderStatus, @Field("page") int page, @Field("pageSize") int pageSize);

    //充值电子礼品卡
    @FormUrlEncoded
    @POST("outdoor/api/info/rechargeElectronicsGiftCard")
    Flowable<ResultData<Map<String, RechargeUser>>> rechargeElectronicsGiftCard(@Field("token") String token, @Field("money") String money);

    //充值余额
    @FormUrlEncoded
    @POST("outdoor/api/info/rechargeGiftBalance")
    Flowable<ResultData<Map<String, RechargeUser>>> rechargeGiftBalance(@Field("token") String token, @Field("money") String money);


    //充值实体礼品卡
    @FormUrlEncoded
    @POST("outdoor/api/info/rechargeEntityGiftCard")
    Flowable<ResultData<Map<String, RechargeUser>>> rechargeEntityGiftCard(@Field("token") String token, @Field("moneyParam") String moneyParam);


    //余额充值
    @FormUrlEncoded
    @POST("outdoor/api/info/balanceRecharge")
    Flowable<ResultData<Map<String, String>>> balanceRecharge(@Field("token") String token, @Field("money") int money, @Field("payMethod") int payMethod);


    //卡号卡密充值
    @FormUrlEncoded
    @POST("outdoor/api/info/addUserCardBalance")
    Flowable<ResultData<FunctionType>> addUserCardBalance(@Field("token") String token, @Field("cardNo") String cardNo, @Field("cardPassword") String cardPassword);


    //购物卡支付
    @FormUrlEncoded
    @POST("outdoor/api/info/rechargeCardPay")
    Flowable<ResultData<Map<String, String>>> rechargeCardPay(@Field("token") String token, @Field("payMethod") int payMethod, @Field("password") String password, @Field("rechargeId") String rechargeId, @Field("isNeedInvoice") int isNeedInvoice, @Field("invoiceType") int invoiceType, @Field("invoiceTitle") String invoiceTitle, @Field("invoiceNumber") String invoiceNumber, @Field("invoceContent") String invoceContent, @Field("invoiceMoney") String invoiceMoney, @Field("invoiceDetatil") String invoiceDetatil, @Field("addressId") String addressId);


    //获取电子礼品卡
    @FormUrlEncoded
    @POST("outdoor/api/info/getElectronicsGiftCardList")
    Flowable<ResultData<Map<String, List<OrderElectronicsCardInfo>>>> getElectronicsGiftCardList(@Field("token") String token, @Field("page") int page, @Field("pageSize") int pageSize);


    //获取实体礼品卡
    @FormUrlEncoded
    @POST("outdoor/api/info/getEntityGiftBalance")
    Flowable<ResultData<Map<String, List<OrderEntityCardInfo>>>> getEntityGiftBalance(@Field("token") String token, @Field("page") int page, @Field("pageSize") int pageSize);

    //绑定邀请码
    @FormUrlEncoded
    @POST("outdoor/api/info/bindInviteCode")
    Flowable<ResultData<FunctionType>> bindInviteCode(@Field("token") String token, @Field("inviteCode") String inviteCode);

    //积分收入明细
    @FormUrlEncoded
    @POST("outdoor/api/info/pointIncomeBreakdown")
    Flowable<ResultData<List<IntegralDetail>>> pointIncomeBreakdown(@Field("token") String token, @Field("page") int page, @Field("rows") int rows);

    //积分商品确认收货
    @FormUrlEncoded
    @POST("outdoor/api/info/integralGoodConfirmReceipt")
    Flowable<ResultData<FunctionType>> integralGoodConfirmReceipt(@Field("token") String token, @Field("orderId") String orderId);

    //积分兑换礼品
    @FormUrlEncoded
    @POST("outdoor/api/info/exchangeIntegralGood")
    Flowable<ResultData<FunctionType>> exchangeIntegralGood(@Field("token") String token, @Field("goodId") String goodId, @Field("goodNum") int goodNum, @Field("addressId") String addressId);

    //礼品详情
    @POST("outdoor/api/info/integralGoodDetail")
    Flowable<ResultData<GoodsInfo>> integralGoodDetail(@Query("goodId") String goodId);

    //积分商城
    @FormUrlEncoded
    @POST("outdoor/api/info/integralGoodList")
    Flowable<ResultData<Map<String,List<GoodsInfo>>>> integralGoodList(@Field("goodName")String goodName,@Field("page") int page, @Field("pageSize") int pageSize,@Field("token") String token);

    //领取实体礼品卡余额
    @FormUrlEncoded
    @POST("outdoor/api/info/entityGiftBalanceReceive")
    Flowable<ResultData<FunctionType>> entityGiftBalanceReceive(@Field("token") String token, @Field("orderId") String orderId);

    //券码兑换
    @FormUrlEncoded
    @POST("outdoor/api/info/currencyToDia")
    Flowable<ResultData<FunctionType>> currencyToDia(@Field("token") String token, @Field("couponsNo") String couponsNo);

    //全局搜索
    @FormUrlEncoded
    @POST("outdoor/api/other/searchAll")
    Flowable<ResultData<Map<String, List<SearchInfo>>>> searchAll(@Field("type") int type, @Field("keyword") String keyword, @Field("page") int page, @Field("pageSize") int pageSize);


    //定制出行预约
    @FormUrlEncoded
    @POST("outdoor/api/other/tourismAppointment")
    Flowable<ResultData<Map<String, String>>> tourismAppointment(@Field("token") String token, @Field("startPlace") String startPlace, @Field("destination") String destination, @Field("startTime") String startTime, @Field("endTime") String endTime, @Field("money") String money, @Field("peopleNum") int peopleNum, @Field("contacts") String contacts, @Field("contactsPhone") String contactsPhone);

    //定制出行记录
    @FormUrlEncoded
    @POST("outdoor/api/info/tourismList")
    Flowable<ResultData<Map<String, List<CustomTravelOrder>>>> tourismList(@Field("token") String token, @Field("page") int page, @Field("pageSize") int pageSize);


    //商家预约
    @FormUrlEncoded
    @POST("outdoor/api/expand/appointmentExpand")
    Flowable<ResultData<Map<String, String>>> appointmentExpand(@Field("token") String token, @Field("expandId") String expandId, @Field("companyName") String companyName, @Field("startTime") String startTime, @Field("expandDays") String expandDays, @Field("money") String money, @Field("expandRequire") String expandRequire, @Field("otherRequire") String otherRequire, @Field("contacts") String contacts, @Field("contactsPhone") String contactsPhone, @Field("email") String email, @Field("travelNumber") int travelNumber);

    //商家预约列表
    @FormUrlEncoded
    @POST("outdoor/api/info/appointmentList")
    Flowable<ResultData<Map<String, List<ExpandOrder>>>> appointmentList(@Field("token") String token, @Field("page") int page, @Field("pageSize") int pageSize);


    //推广详情
    @FormUrlEncoded
    @POST("outdoor/api/expand/expandDetail")
    Flowable<ResultData<Map<String, ExpandInfo>>> expandDetail(@Field("token") String token, @Field("expandId") String expandId);


    //推广数据列表
    @FormUrlEncoded
    @POST("outdoor/api/expand/expandList")
    Flowable<ResultData<Map<String, List<ExpandInfo>>>> expandList(@Field("page") int page, @Field("pageSize") int pageSize);


    //增加银行卡
    @FormUrlEncoded
    @POST("outdoor/api/sponsor/addBankCard")
    Flowable<ResultData<FunctionType>> addBankCard(@Field("token") String token, @Field("bankName") String bankName, @Field("userName") String userName, @Field("cardNo") String cardNo);



    //收支明细
    @FormUrlEncoded
    @POST("outdoor/api/info/IncomeAndExpenditure")
    Flowable<ResultData<IncomeAndExpenditurePage>> IncomeAndExpenditure(@Field("token") String token, @Field("type") int type, @Field("userType") int userType, @Field("pageNo") int pageNo, @Field("pageSize") int pageSize);


    //发布信息
    @FormUrlEncoded
    @POST("outdoor/api/sponsor/sponsReleaseList")
    Flowable<ResultData<SponsRelease>> sponsReleaseList(@Field("token") String token);


    //获取申请提现的银行卡列表
    @FormUrlEncoded
    @POST("outdoor/api/sponsor/bankCardList")
    Flowable<ResultData<Map<String, List<BankInfo>>>> bankCardList(@Field("token") String token);



    //申请提现金额
    @FormUrlEncoded
    @POST("outdoor/api/sponsor/applyToCash")
    Flowable<ResultData<FunctionType>> applyToCash(@Field("token") String token, @Field("money") int money, @Field("bankCardId") String bankCardId);



    //获取赞助商信息
    @FormUrlEncoded
    @POST("outdoor/api/sponsor/getSponsInfo")
    Flowable<ResultData<SponsInfo>> getSponsInfo(@Field("token") String token);


    //获取赞助商活动订单
    @FormUrlEncoded
    @POST("outdoor/api/sponsor/mySponAcitvityList")
    Flowable<ResultData<Map<String, List<SponAcitvity>>>> mySponAcitvityList(@Field("token") String token, @Field("page") int page, @Field("pageSize") int pageSize);


    //获取活动订单用户信息
    @FormUrlEncoded
    @POST("outdoor/api/sponsor/mySponActivityUsers")
    Flowable<ResultData<Map<String, List<RegistrationUser>>>> mySponActivityUsers(@Field("token") String token, @Field("activityId") String activityId, @Field("status") int status, @Field("page") int page, @Field("pageSize") int pageSize);


    //获取赞助商赛事订单
    @FormUrlEncoded
    @POST("outdoor/api/sponsor/mySponMatchList")
    Flowable<ResultData<Map<String, List<SponMatch>>>> mySponMatchList(@Field("token") String token, @Field("page") int page, @Field("pageSize") int pageSize);


    //获取赛事订单用户信息
    @FormUrlEncoded
    @POST("outdoor/api/sponsor/mySponMatchUsers")
    Flowable<ResultData<Map<String, List<RegistrationUser>>>> mySponMatchUsers(@Field("token") String token, @Field("matchId") String matchId, @Field("status") int status, @Field("page") int page, @Field("pageSize") int pageSize);



    //获取赞助商订单攻略
    @FormUrlEncoded
    @POST("outdoor/api/sponsor/mySponNoteList")
    Flowable<ResultData<Map<String, List<SponTicket>>>> mySponNoteList(@Field("token") String token, @Field("page") int page, @Field("pageSize") int pageSize);



    //获取赞助商订单攻略用户信息
    @FormUrlEncoded
    @POST("outdoor/api/sponsor/mySponNoteUsers")
    Flowable<ResultData<Map<String, List<RegistrationUser>>>> mySponNoteUsers(@Field("token") String token, @Field("noteId") String noteId, @Field("status") int status, @Field("page") int page, @Field("pageSize") int pageSize);



    //获取赞助商用户信息
    @FormUrlEncoded
    @POST("outdoor/api/sponsor/getUserReplace")
    Flowable<ResultData<List<Map<String, String>>>> getUserReplace(@Field("userId") String userId,@Field("type") int type,@Field("page") int page,@Field("pageSize") int pageSize);


    //首页banner
    @FormUrlEncoded
    @POST("outdoor/api/other/homestayBannerList")
    Flowable<ResultData<Map<String, List<Banner>>>> homestayBannerList(@Field("type") int type);


    //配置
    @FormUrlEncoded
    @POST("outdoor/api/basic/configuration")
    Flowable<ResultData<Map<String,List<Configuration>>>> configuration(@Field("token") String token);

    //配置key
    @POST("outdoor/api/basic/configurationKey")
    Flowable<ResultData<FunctionType>> getConfigurationKey();



    //获取通过认证列表
    @FormUrlEncoded
    @POST("outdoor/api/info/authentication")
    Flowable<ResultData<Map<String, List<Address>>>> authentication(@Field("page") int page, @Field("pageSize") int pageSize, @Field("token") String token);


    //认证页面 个人提交信息
    @FormUrlEncoded
    @POST("outdoor/api/info/personalAuthentication")
    Flowable<ResultData<FunctionType>> personalAuthentication(@Field("token") String token, @Field("logoUrl") String logoUrl, @Field("sponsorName") String sponsorName, @Field("userName") String userName, @Field("idCard") String idCard, @Field("positive") String positive, @Field("fanm") String fanm, @Field("otherPhoto") String otherPhoto);


    //认证页面 企业提交信息
    @FormUrlEncoded
    @POST("outdoor/api/info/enterpriseAuthentication")
    Flowable<ResultData<FunctionType>> enterpriseAuthentication(@Field("token") String token, @Field("logoUrl") String logoUrl, @Field("sponsorName") String sponsorName, @Field("enterpriseName") String enterpriseName, @Field("businessCode") String businessCode, @Field("userName") String userName, @Field("positive") String positive, @Field("fanm") String fanm, @Field("businessPhoto") String businessPhoto, @Field("otherPhoto") String otherPhoto);



    //更新交易密码
    @FormUrlEncoded
    @POST("outdoor/api/info/upTransactionPassword")
    Flowable<ResultData<FunctionType>> upTransactionPassword(@Field("token") String token, @Field("phone") String phone, @Field("code") int code, @Field("password") String password);



    //判断手机验证码是否正确
    @POST("outdoor/api/basic/judgmentPhoneVerificationCode")
    Flowable<ResultData<FunctionType>> getJudgmentPhoneVerificationCode(@Query("phone") String phone, @Query("code") int code);


    //领取积分
    @POST("outdoor/api/other/userSignInReward")
    @FormUrlEncoded
    Flowable<ResultData<FunctionType>> userSignInReward(@Field("token") String token, @Field("daysNum") int daysNum);

    //签到详情
    @POST("outdoor/api/other/userSignInInfo")
    @FormUrlEncoded
    Flowable<ResultData<SignInInfo>> userSignInInfo(@Field("token") String token);


    //签到
    @POST("outdoor/api/other/userSignIn")
    @FormUrlEncoded
    Flowable<ResultData<FunctionType>> userSignIn(@Field("token") String token);


    //预约接送
    @POST("outdoor/api/other/carRentingAppointment")
    @FormUrlEncoded
    Flowable<ResultData<Map<String, String>>> carRentingAppointment(@Field("token") String token, @Field("startPlace") String startPlace, @Field("destination") String destination, @Field("startTime") String startTime, @Field("endTime") String endTime, @Field("catType") String catType, @Field("peopleNum") int peopleNum, @Field("isBuyInsurance") int isBuyInsurance, @Field("remark") String remark, @Field("contacts") String contacts, @Field("contactsPhone") String contactsPhone);

    //接送列表
    @FormUrlEncoded
    @POST("outdoor/api/info/carAppointmentList")
    Flowable<ResultData<Map<String, List<CarRentingOrder>>>> carAppointmentList(@Field("token") String token, @Field("page") int page, @Field("pageSize") int pageSize);


    //取消订单
    @POST("outdoor/api/index/cancleOrder")
    @FormUrlEncoded
    Flowable<ResultData<FunctionType>> cancleOrder(@Field("token") String token, @Field("orderId") String orderId);

    //添加用户信息接口
    @POST("outdoor/api/activity/addUserCommInfo")
    @FormUrlEncoded
    Flowable<ResultData<FunctionType>> addUserCommInfo(@Field("token") String token, @Field("userName") String userName, @Field("phone") String phone, @Field("idCard") String idCard, @Field("sex") int sex, @Field("isDefault") int isDefault);

    //修改用户信息接口
    @POST("outdoor/api/activity/editUserCommInfo")
    @FormUrlEncoded
    Flowable<ResultData<FunctionType>> editUserCommInfo(@Field("token") String token, @Field("commInfoId") String commInfoId, @Field("userName") String userName, @Field("phone") String phone, @Field("idCard") String idCard, @Field("sex") int sex, @Field("isDefault") int isDefault);

    //报名信息列表
    @POST("outdoor/api/activity/userCommInfo")
    @FormUrlEncoded
    Flowable<ResultData<Map<String, List<SignInfo>>>> userCommInfo(@Field("token") String token);

    //核销订单
    @POST("outdoor/api/index/useTicket")
    @FormUrlEncoded
    Flowable<ResultData<FunctionType>> useTicket(@Field("token") String token, @Field("orderTickeyId") String orderTickeyId);

    //订单列表
    @POST("outdoor/api/index/defirendOrderList")
    @FormUrlEncoded
    Flowable<ResultData<Map<String, List<OrderInfo>>>> defirendOrderList(@Field("token") String token, @Field("orderStatus") int orderStatus, @Field("page") int page, @Field("pageSize") int pageSize);


    //订单详情
    @POST("outdoor/api/index/defirendOrderDetail")
    @FormUrlEncoded
    Flowable<ResultData<OrderInfo>> defirendOrderDetail(@Field("token") String token, @Field("orderId") String orderId);

    //申请退款
    @POST("outdoor/api/index/orderRefundApply")
    @FormUrlEncoded
    Flowable<ResultData<FunctionType>> orderRefundApply(@Field("token") String token, @Field("orderId") String orderId, @Field("refundRemark") String refundRemark);


    //电子票
    @POST("outdoor/api/index/electronicTicket")
    @FormUrlEncoded
    Flowable<ResultData<Map<String, List<ElectronicTicket>>>> electronicTicket(@Field("token") String token, @Field("orderId") String orderId);

    //扫码核销订单
    @POST("outdoor/api/index/orderScavenging")
    @FormUrlEncoded
    Flowable<ResultData<Map<String, String>>> orderScavenging(@Field("token") String token, @Field("noteNo") String noteNo);




    //添加地址
    @POST("outdoor/api/info/addAddress")
    @FormUrlEncoded
    Flowable<ResultData<FunctionType>> addAddress(@Field("token") String token, @Field("name") String name, @Field("phone") String phone, @Field("province") String province, @Field("city") String city, @Field("district") String district, @Field("detail") String detail, @Field("isDefault") int isDefault);

    //修改地址
    @POST("outdoor/api/info/updataAddress")
    @FormUrlEncoded
    Flowable<ResultData<FunctionType>> updataAddress(@Field("token") String token, @Field("addressId") String addressId, @Field("name") String name, @Field("phone") String phone, @Field("province") String province, @Field("city") String city, @Field("district") String district, @Field("detail") String detail, @Field("isDefault") int isDefault);

    //删除地址
    @POST("outdoor/api/info/delAddress")
    @FormUrlEncoded
    Flowable<ResultData<FunctionType>> delAddress(@Field("token") String token, @Field("addressId") String addressId);


    //修改个人信息接口
    @FormUrlEncoded
    @POST("outdoor/api/info/upDataMyData")
    Flowable<ResultData<FunctionType>> upDataMyData(@Field("token") String token, @Field("icoUrl") String icoUrl, @Field("nickName") String nickName,@Field("signature") String signature);






    //更新赞助商信息
    @FormUrlEncoded
    @POST("outdoor/api/sponsor/changeSponsInfo")
    Flowable<ResultData<FunctionType>> changeSponsInfo(@Field("token") String token, @Field("sponsName") String sponsName, @Field("sponsLogo") String sponsLogo, @Field("signature") String signature);



    //关注
    @FormUrlEncoded
    @POST("outdoor/api/info/focus")
    Flowable<ResultData<FunctionType>> focus(@Field("token") String token, @Field("type") int type, @Field("userId") String userId);


    //上传文件
    @Multipart
    @POST("outdoor/api/basic/uploadFile")
    Flowable<ResultData<Map<String, String>>> uploadFile(@Part MultipartBody.Part file);


    //////////////////////////////////////
    //美食店铺列表
    @FormUrlEncoded
    @POST("outdoor/api/foodStore/storeList")
    Flowable<ResultData<Map<String, List<FoodStore>>>> storeList(@Field("district") String district, @Field("searchValue") String searchValue, @Field("page") int page, @Field("pageSize") int pageSize);


    //美食店铺详情
    @FormUrlEncoded
    @POST("outdoor/api/foodStore/storeDetail")
    Flowable<ResultData<FoodStore>> storeDetail(@Field("token") String token, @Field("storeId") String storeId);


    //店铺评价列表
    @FormUrlEncoded
    @POST("outdoor/api/foodStore/storeEvaluateList")
    Flowable<ResultData<Map<String, List<CommentInfo>>>> storeEvaluateList(@Field("token") String token, @Field("storeId") String storeId, @Field("page") int page, @Field("pageSize") int pageSize);


    //店铺新增评论
    @FormUrlEncoded
    @POST("outdoor/api/foodStore/commentStore")
    Flowable<ResultData<FunctionType>> commentStore(@Field("token") String token, @Field("storeId") String storeId, @Field("content") String content, @Field("comentPic") String comentPic, @Field("evalStar") int evalStar);

    //收藏美食店
    @FormUrlEncoded
    @POST("outdoor/api/foodStore/collectionFoodStore")
    Flowable<ResultData<FunctionType>> collectionFoodStore(@Field("token") String token, @Field("storeId") String storeId);


    //器材列表
    @FormUrlEncoded
    @POST("outdoor/api/other/equipmentStoreList")
    Flowable<ResultData<Map<String, List<EquipmentStoreInfo>>>> equipmentStoreList(@Field("district") String district, @Field("searchValue") String searchValue, @Field("page") int page, @Field("pageSize") int pageSize);

    //器材详情
    @FormUrlEncoded
    @POST("outdoor/api/other/equipmentStoreDetail")
    Flowable<ResultData<EquipmentStoreInfo>> equipmentStoreDetail(@Field("equipmentStoreId") String equipmentStoreId);

    ////////////////////////////////////////////民宿
    //民宿列表
    @FormUrlEncoded
    @POST("outdoor/api/homestay/homestayList")
    Flowable<ResultData<Map<String, List<Homestay>>>> homestayList(@Field("district") String district, @Field("searchValue") String searchValue, @Field("page") int page, @Field("pageSize") int pageSize);

    //民宿新增评论
    @FormUrlEncoded
    @POST("outdoor/api/homestay/commentHomestay")
    Flowable<ResultData<FunctionType>> commentHomestay(@Field("token") String token, @Field("homestayId") String homestayId, @Field("content") String content, @Field("comentPic") String comentPic, @Field("evalStar") int evalStar);

    //民宿评论列表
    @FormUrlEncoded
    @POST("outdoor/api/homestay/homestayEvaluateList")
    Flowable<ResultData<Map<String, List<CommentInfo>>>> homestayEvaluateList(@Field("token") String token, @Field("homestayId") String homestayId, @Field("page") int page, @Field("pageSize") int pageSize);

    //收藏民宿
    @FormUrlEncoded
    @POST("outdoor/api/homestay/collectionHomestay")
    Flowable<ResultData<FunctionType>> collectionHomestay(@Field("token") String token, @Field("homestayId") String homestayId);


    //民宿详情
    @FormUrlEncoded
    @POST("outdoor/api/homestay/homestayDetail")
    Flowable<ResultData<Homestay>> homestayDetail(@Field("token") String token, @Field("homestayId") String homestayId);
    ////////////////////////////////////////////民宿

    //播种攻略列表
    @FormUrlEncoded
    @POST("outdoor/api/note/noteList")
    Flowable<ResultData<Map<String, List<Ticket>>>> noteList(@Field("place") String place, @Field("searchValue") String searchValue, @Field("page") int page, @Field("pageSize") int pageSize);

    //播种课程时间详请
    @FormUrlEncoded
    @POST("outdoor/api/note/noteTimeDetail")
    Flowable<ResultData<TicketProject>> noteTimeDetail(@Field("token") String token, @Field("noteId") String noteId, @Field("projectId") String projectId);

    //播种攻略详情
    @FormUrlEncoded
    @POST("outdoor/api/note/noteDetail")
    Flowable<ResultData<Ticket>> noteDetail(@Field("token") String token, @Field("noteId") String noteId);

    //播种攻略评论
    @FormUrlEncoded
    @POST("outdoor/api/note/noteEvaluateList")
    Flowable<ResultData<Map<String, List<CommentInfo>>>> noteEvaluateList(@Field("token") String token, @Field("noteId") String noteId, @Field("page") int page, @Field("pageSize") int pageSize);

    //播种新增评论
    @FormUrlEncoded
    @POST("outdoor/api/note/commentNote")
    Flowable<ResultData<FunctionType>> commentNote(@Field("token") String token, @Field("noteId") String noteId, @Field("content") String content, @Field("comentPic") String comentPic, @Field("evalStar") int evalStar);


    //收藏播种攻略
    @FormUrlEncoded
    @POST("outdoor/api/note/collectionNote")
    Flowable<ResultData<FunctionType>> collectionNote(@Field("token") String token, @Field("noteId") String noteId);


    //播种攻略下单
    @FormUrlEncoded
    @POST("outdoor/api/note/signNoteOrder")
    Flowable<ResultData<Map<String, String>>> signNoteOrder(@Field("token") String token, @Field("noteId") String noteId, @Field("projectId") String projectId, @Field("timeId") String timeId, @Field("contacts") String contacts, @Field("contactsPhone") String contactsPhone, @Field("num") int num);

    //支付播种攻略订单
    @FormUrlEncoded
    @POST("outdoor/api/note/payNoteOrder")
    Flowable<ResultData<Map<String, String>>> payNoteOrder(@Field("token") String token, @Field("noteOrderId") String noteOrderId, @Field("payMethod") int payMethod, @Field("couponId") String couponId, @Field("password") String password);


    ////////////////////////////////////////////赛事
    //赛事列表
    @FormUrlEncoded
    @POST("outdoor/api/match/matchList")
    Flowable<ResultData<Map<String, List<Match>>>> matchList(@Field("searchValue") String searchValue, @Field("labelId") String labelId, @Field("page") int page, @Field("pageSize") int pageSize);


    //比赛详情
    @FormUrlEncoded
    @POST("outdoor/api/match/matchDetail")
    Flowable<ResultData<Match>> matchDetail(@Field("token") String token, @Field("matchId") String matchId);

    //比赛评论
    @FormUrlEncoded
    @POST("outdoor/api/match/matchEvaluateList")
    Flowable<ResultData<Map<String, List<CommentInfo>>>> matchEvaluateList(@Field("token") String token, @Field("matchId") String matchId, @Field("page") int page, @Field("pageSize") int pageSize);

    //赛事新增评论
    @FormUrlEncoded
    @POST("outdoor/api/match/commentMatch")
    Flowable<ResultData<FunctionType>> commentMatch(@Field("token") String token, @Field("matchId") String matchId, @Field("content") String content, @Field("comentPic") String comentPic, @Field("evalStar") int evalStar);

    //收藏赛事
    @FormUrlEncoded
    @POST("outdoor/api/match/collectionMatch")
    Flowable<ResultData<FunctionType>> collectionMatch(@Field("token") String token, @Field("matchId") String matchId);

    //赛事报名
    @FormUrlEncoded
    @POST("outdoor/api/match/signUpMatch")
    Flowable<ResultData<Map<String, String>>> signUpMatch(@Field("token") String token, @Field("matchId") String matchId, @Field("projectId") String projectId, @Field("userName") String userName, @Field("sex") int sex, @Field("cardType") int cardType, @Field("cardNo") String cardNo, @Field("phone") String phone, @Field("place") String place, @Field("birthDay") String birthDay, @Field("urgentUser") String urgentUser, @Field("urgentPhone") String urgentPhone, @Field("bloodType") String bloodType, @Field("clothesSize") String clothesSize, @Field("isBuyInsurance") int isBuyInsurance);

    //赛事支付
    @FormUrlEncoded
    @POST("outdoor/api/match/payMatchOrder")
    Flowable<ResultData<Map<String, String>>> payMatchOrder(@Field("token") String token, @Field("matchOrderId") String matchOrderId, @Field("payMethod") int payMethod, @Field("couponId") String couponId, @Field("password") String password);



    ////////////////////////////////////////////赛事

    ////////////////////////////////////////////活动
    //活动列表
    @FormUrlEncoded
    @POST("outdoor/api/activity/activityList")
    Flowable<ResultData<Map<String, List<ActivityInfo>>>> activityList(@Field("region") String region, @Field("searchValue") String searchValue, @Field("labelId") String labelId, @Field("page") int page, @Field("pageSize") int pageSize);


    //活动详情
    @FormUrlEncoded
    @POST("outdoor/api/activity/activityDetail")
    Flowable<ResultData<ActivityInfo>> activityDetail(@Field("token") String token, @Field("activityId") String activityId);


    //活动时间列表
    @FormUrlEncoded
    @POST("outdoor/api/activity/activityTimeList")
    Flowable<ResultData<Map<String, List<FiledInfo>>>> activityTimeList(@Field("token") String token, @Field("activityId") String activityId, @Field("projectId") String projectId, @Field("searchTime") String searchTime);


    //活动评论
    @FormUrlEncoded
    @POST("outdoor/api/activity/activityEvaluateList")
    Flowable<ResultData<Map<String, List<CommentInfo>>>> activityEvaluateList(@Field("token") String token, @Field("activityId") String activityId, @Field("page") int page, @Field("pageSize") int pageSize);


    //活动新增评论
    @FormUrlEncoded
    @POST("outdoor/api/activity/commentActivity")
    Flowable<ResultData<FunctionType>> commentActivity(@Field("token") String token, @Field("activityId") String activityId, @Field("content") String content, @Field("comentPic") String comentPic, @Field("evalStar") int evalStar);


    //收藏活动
    @FormUrlEncoded
    @POST("outdoor/api/activity/collectionActivity")
    Flowable<ResultData<FunctionType>> collectionActivity(@Field("token") String token, @Field("activityId") String activityId);


    //标签列表
    @FormUrlEncoded
    @POST("outdoor/api/index/lableList")
    Flowable<ResultData<Map<String, List<Label>>>> lableList(@Field("type") int type, @Field("page") int page, @Field("pageSize") int pageSize);


    //活动报名
    @FormUrlEncoded
    @POST("outdoor/api/activity/signUpActivity")
    Flowable<ResultData<Map<String, String>>> signUpActivity(@Field("token") String token, @Field("activityId") String activityId, @Field("filedId") String filedId, @Field("filedNum") int filedNum, @Field("commInfoIds") String commInfoIds, @Field("contactsPhone") String contactsPhone, @Field("isBuyInsurance") int isBuyInsurance, @Field("remark") String remark);


    //活动支付
    @FormUrlEncoded
    @POST("outdoor/api/activity/payActivityOrder")
    Flowable<ResultData<Map<String, String>>> payActivityOrder(@Field("token") String token, @Field("activityOrderId") String activityOrderId, @Field("payMethod") int payMethod, @Field("couponId") String couponId, @Field("password") String password);


    //我的收藏
    @FormUrlEncoded
    @POST("outdoor/api/info/myCollection")
    Flowable<ResultData<CollectionPage>> myCollection(@Field("token") String token, @Field("page") int page, @Field("pageSize") int pageSize);

    //粉丝列表
    @FormUrlEncoded
    @POST("outdoor/api/info/fansList")
    Flowable<ResultData<Map<String, List<UserInfo>>>> fansList(@Field("token") String token, @Field("page") int page, @Field("pageSize") int pageSize);


    //关注列表
    @FormUrlEncoded
    @POST("outdoor/api/info/focusList")
    Flowable<ResultData<Map<String, List<UserInfo>>>> focusList(@Field("token") String token, @Field("page") int page, @Field("pageSize") int pageSize);

////////////////////////////////////////////活动
}
