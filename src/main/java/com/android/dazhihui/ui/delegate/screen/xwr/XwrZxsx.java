/*
 * Runs a server-driven questionnaire for one of two flows, chosen by the intent's "type" extra: a
 * risk evaluation (flowType 1) or a credit-authorization survey (flowType 2). init builds ten
 * reusable radio buttons and ten checkboxes, then requestQuestions sends a query. handleResponse
 * turns the returned rows into Question objects and shows the first one. Each tap of the next
 * button goes through goNext, which copies the live selection into the previous Question and shows
 * the next one; after the last question it serializes every answer into answerBuffer and calls
 * submitAnswers. handleResponse also handles the submit reply, showing a result dialog and
 * starting the next screen according to XwrHelper flags.
 */
package com.android.dazhihui.ui.delegate.screen.xwr;

import android.view.Gravity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.net.Request2;
import com.android.dazhihui.net.Response2;
import com.android.dazhihui.net.TradeRequest;
import com.android.dazhihui.net.TradeResponse;
import com.android.dazhihui.ui.delegate.model.Packet;
import com.android.dazhihui.ui.delegate.model.QueryResult;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoQuirys;
import com.android.dazhihui.ui.widget.CommonDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;

import java.util.ArrayList;
import java.util.Collections;

public class XwrZxsx extends DelegateBaseActivity implements DzhHeader.OnHeaderItemListener, DzhHeader.HeaderCallback {
	
	/**
	 * Sent as field "1352" in the question query; nothing in this class assigns it, so it stays 0.
	 */
	private int clientId = 0;
	/**
	 * Kept so handleResponse can tell the two replies apart by reference identity; each new
	 * request replaces the previous reference.
	 */
	private TradeRequest queryRequest;
	private TradeRequest submitRequest;
	private int currentIndex;
	private RadioGroup optionGroup;
	private TextView titleView;
	private LinearLayout container;
	/**
	 * Holds 1-based option numbers as strings, for example "3" for the button with id 2;
	 * saveAnswers copies it into a Question but does not clear it.
	 */
	private ArrayList<String> selectedAnswers = new ArrayList<String>(); // 保存当前问题已选中的答案
	private ArrayList<Question> questions = new ArrayList<Question>();
	/**
	 * Row count of the question reply; it bounds every index check in isAnswered, saveAnswers and
	 * goNext.
	 */
	private int questionCount;
	/**
	 * Created once in init; option i of every question is always shown on button i, so a question
	 * can display at most ten options.
	 */
	private ArrayList<RadioButton> radioButtons = new ArrayList<RadioButton>();
	private ArrayList<CheckBox> checkBoxes = new ArrayList<CheckBox>();
	
	private Button nextButton;
	private Button returnButton;
	/**
	 * Filled in goNext with one segment per question, then sent whole by submitAnswers.
	 */
	private StringBuffer answerBuffer = new StringBuffer();
	
	/**
	 * Static, so it is shared by every instance and keeps its value between screens; init
	 * overwrites it only when the intent carries extras, and defaults to 1 if "type" is missing.
	 */
	public static int flowType;
	/**
	 * Also fires on clearCheck with id -1; isAnswered then finds no checked button, so the list is
	 * left alone. On a real check the list is replaced by the single option number, e.g. checkedId
	 * 2 becomes "3".
	 */
	private RadioGroup.OnCheckedChangeListener radioListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group,
				int checkedId) {
			if (isAnswered(currentIndex)) {
				selectedAnswers.clear();
				//小微融第九题：未做过信用授信时禁用第一个选项
				if(XwrHelper.isXwr&&flowType==2&&currentIndex==8){
					Question ques = questions.get(currentIndex);
					if(ques==null||ques.signStatus==null||ques.signStatus.equals("")||ques.signStatus.equals("1")){
						radioButtons.get(0).setEnabled(false);
						radioButtons.get(0).setClickable(false);
						radioButtons.get(0).setTextColor(0x80BEBEBE);
					}
				}
				selectedAnswers.add("" + (checkedId + 1));
			}
		}
	};
	
	/**
	 * Adds or removes the 1-based number keyed by the box id; remove matches by string equality,
	 * so unchecking a box whose number is absent changes nothing.
	 */
	private CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			int id = buttonView.getId();
			if (isChecked) {
				selectedAnswers.add(id + 1 + "");
			} else {
				selectedAnswers.remove(id + 1 +"");
			}
		}

	};
	
	/**
	 * Builds the option views before requesting questions, because handleResponse shows the first
	 * question directly in these views.
	 */
	@Override
    public void init(Bundle bundle) {
        super.init(bundle);
        setContentView(R.layout.trade_fundrisk_evaluation_new);
        Bundle data = getIntent().getExtras();
         if (data != null){
         	flowType = data.getInt("type", 1);
         }
        titleView = ((TextView) findViewById(R.id.title_content));
        container = ((LinearLayout) findViewById(R.id.ll));
        // The button ids 0..9 double as option indexes, which both listeners turn into 1-based
        // answer numbers.
        optionGroup = new RadioGroup(this);
        int optionNum = 10;
        RadioButton radioButton;
        for (int i = 0; i < optionNum; i++) {
            radioButton = new RadioButton(this);
            radioButton.setId(i);
            optionGroup.addView(radioButton);
            radioButtons.add(radioButton);
        }
        container.addView(optionGroup);
        optionGroup.setOnCheckedChangeListener(this.radioListener);
        CheckBox checkBox;
        // The checkboxes get the same ids 0..9 but are added to the container outside the radio
        // group, so they take no part in its single selection.
        for (int i = 0; i < optionNum; i++) {
        	checkBox = new CheckBox(this);
        	checkBox.setId(i);
        	checkBox.setOnCheckedChangeListener(checkListener);
        	checkBoxes.add(checkBox);
        	container.addView(checkBox);
        }
        nextButton = ((Button) findViewById(R.id.btnNext));
        nextButton.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		goNext();
        	}
		});
        returnButton = ((Button) findViewById(R.id.btnReturn));
        returnButton.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		String msg = flowType == 1 ? "是否中断风险测评流程？" : "是否中断征信授信流程？";
        		showMessage(msg, true);
        	}
		});
        optionGroup.clearCheck();
        requestQuestions();
	}
	
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Handles only non-null responses to the two requests this screen sent; parsing goes ahead
	 * only when Packet.showFailToastIfNull returns true.
	 */
	public void handleResponse(Request2 request, Response2 response) {
        super.handleResponse(request, response);
        if (response != null){
            if (request == queryRequest) {
                Packet packet = ((TradeResponse)response).getPacket();
                if (Packet.showFailToastIfNull(packet, this)){
                    QueryResult result = QueryResult.parse(packet.getData());
                    if (!result.isSuccess()){
                        Toast toast = Toast.makeText(this, result.getMessage(), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }else{
                    	this.questionCount = result.getRowCount();
                    	// A successful reply with zero rows leaves the screen with no question
                    	// displayed.
                    	if (questionCount != 0){
                    		for (int i = 0; i < questionCount; i++) {
                    			Question question = new Question();
                    			question.id = result.getInt(i, "1673");
                    			question.content = result.getString(i, "1360");
                    			question.answerNum = result.getInt(i, "1381");
                    			question.flag = result.getInt(i, "1672");
                    			// riskLevel and signStatus are read only in the credit flow;
                    			// riskLevel defaults to "2", so the riskLevel.equals calls in
                    			// showQuestion never receive null.
                    			if(flowType==2){
	                    			question.riskLevel = result.getString(i, "1577");
	                    			if(question.riskLevel==null){
	                    				question.riskLevel ="2";
	                    			}
	                    			question.signStatus = result.getString(i, "1739");
                    			}
                    			// Answer texts come from the fixed keys in answerCodes, one per
                    			// option, so answerNum must not exceed ten.
                    			int answerNum = question.answerNum;
                                question.answers = new String[answerNum];
                                for (int j = 0; j < answerNum; j++) {
                                    question.answers[j] = result.getString(i, question.answerCodes[j]);
                                }
                                questions.add(question);
                    		}
                    		showFirstQuestion();
                    	}
                    }
                }
            }else if(request==submitRequest){
            	 Packet packet = ((TradeResponse)response).getPacket();
                 if (Packet.showFailToastIfNull(packet, this)){
                 	QueryResult result = QueryResult.parse(packet.getData());
                 	// 返回码
                     if(!result.isSuccess()) {
                    	 showMessage(result.getMessage(), true);
                     } else {
                     	// In flow 1, warning flag "1" asks for confirmation before continuing; any
                     	// other value moves on at once.
                     	if(flowType == 1){
                     		//信用授信-风险测评 流程
	                     	String netValue = result.getString(0, "1336");//风险等级netvalue
	                     	String waringFlag = result.getString(0, "1322");//警告标志warnningflag
	                     	String averageValue = result.getString(0, "1393");//测评总分
                     		if(waringFlag!=null&&waringFlag.equals("1")){
                     			showDialog("信息提示", "客户风险等级测评得分为："+averageValue+",等级为"+netValue+",您的风险等级过低，不适合参与小微融业务，您确定继续吗？","确定", "取消", 
                     					new CommonDialog.DialogListener() {
											
											@Override
											public void onListener() {
												// Confirm routing: with isXwr and hasAuthorized,
												// open the trade menu; with isXwr but no
												// authorization, offer a choice between restarting
												// this screen as flow 2 and opening agreement
												// signing; without isXwr, restart this screen as
												// flow 2.
												if (XwrHelper.isXwr){
													if(XwrHelper.hasAuthorized){
														startScreen(XwrTradeMenu.class);
														finish();
													}else{
														showDialog("信息提示", "您已做过征信授信，可直接进协议签署。", "重新授信", "跳过授信", 
																new CommonDialog.DialogListener() {

																	@Override
																	public void onListener() {
																		//重新授信
																		Bundle bundle = new Bundle();
																		bundle.putInt("type", 2);
																		startScreen(XwrZxsx.class, bundle);
																		finish();
																	}
																}, 
																new CommonDialog.DialogListener() {

																	@Override
																	public void onListener() {
																		//协议签署
																		Bundle bundle = new Bundle();
																		bundle.putInt("id_Mark", 12376);
																		bundle.putString("name_Mark", "小微融协议签署");
																		bundle.putBoolean("isxwrsign", true);
																		startScreen(CashBaoQuirys.class, bundle);
																		finish();
																	}
																}, 
																null);
													}
												}else{
													//授信
													Bundle bundle = new Bundle();
													bundle.putInt("type", 2);
													startScreen(XwrZxsx.class, bundle);
													finish();
												}
												
											}
										}
                     							, new CommonDialog.DialogListener() {
                     		
													@Override
													public void onListener() {
														// 取消
														finish();
														
													}
                     							}
													, null);
                     		}else{
		                    	// Same routing as the confirm path but without the second choice:
		                    	// unauthorized users go straight to agreement signing, and finish
		                    	// runs after whichever screen was started.
		                    	if(XwrHelper.isXwr){
		                    		if(XwrHelper.hasAuthorized){
				                    	startScreen(XwrTradeMenu.class);
		                    		}else{
		                    			//协议签署
				    					Bundle bundle = new Bundle();
				    					bundle.putInt("id_Mark", 12376);
				    					bundle.putString("name_Mark", "小微融协议签署");
				    					bundle.putBoolean("isxwrsign", true);
				                    	startScreen(CashBaoQuirys.class, bundle);
		                    		}
		                    	}else{
		                    		//授信
			    					Bundle bundle = new Bundle();
			    					bundle.putInt("type", 2);
			    					startScreen(XwrZxsx.class, bundle);
		                    	}
	                     		finish();
                    		}
                     	}else{
                     		//小微融征信授信 流程
                     		String averageValue = result.getString(0, "2440");//授信系数
                     		// Shows a null coefficient as empty text rather than the word null.
                     		if(averageValue ==null ){
                     			averageValue = "";
                     		}
                     		CommonDialog dialog = new CommonDialog();
                     		dialog.setMessage("信息提示");
                     		dialog.setContentText("尊敬的客户，您的小微融业务授信系数为"+averageValue+",融资金额 = 证券市值 * 产品折算率 * 授信系数。");
                     		dialog.setConfirmButton("确认", new CommonDialog.DialogListener() {
								
								@Override
								public void onListener() {
									if(XwrHelper.hasAuthorized){
			                    		//进主菜单
										startScreen(XwrTradeMenu.class);
									}else{
										//进协议签署
										Bundle bundle = new Bundle();
										bundle.putInt("id_Mark", 12376);
										bundle.putString("name_Mark", "小微融协议签署");
										bundle.putBoolean("isxwrsign", true);
										startScreen(CashBaoQuirys.class, bundle);
									}
									finish();
								}
							});
                     		// The dialog cannot be cancelled, so the confirm listener is the only
                     		// way forward.
                     		dialog.setCancelable(false);
                     		dialog.showDialog(this);
                     	}
                     }
                 }
            }
        }
	}
	/**
	 * Resets to index 0 and labels the button for a non-final question; the submit label is set
	 * only in goNext, so a one-question survey keeps this label until it is submitted.
	 */
	private void showFirstQuestion() {
		hideAllOptions();
		currentIndex = 0;
		showQuestion(currentIndex);
		nextButton.setText("下一题");
	}
	private void hideAllOptions() {
		int len = radioButtons.size();
		for (int i = 0; i < len; i++) {
			radioButtons.get(i).setVisibility(View.GONE);
			checkBoxes.get(i).setVisibility(View.GONE);
		}
	}
	/**
	 * Clears the group and then checks option 0, which fires radioListener and replaces
	 * selectedAnswers with "1", so every question starts answered with its first option. Because
	 * the same buttons are reused, each one gets its visibility, text and default colour reset,
	 * and in flow 2 its enabled state as well.
	 */
	private void showQuestion(int index) {
		optionGroup.clearCheck();
		radioButtons.get(0).setChecked(true);
        Question question = this.questions.get(index);
        titleView.setText(question.id + "，" + question.content);
        RadioButton radioButton;
        // optionNumber is 1-based (i + 1) and is compared against signStatus.
        int optionNumber = 1;
        for (int i = 0; i < question.answerNum; i++) {
            radioButton = (RadioButton) radioButtons.get(i);
            radioButton.setVisibility(View.VISIBLE);
            radioButton.setTextColor(0xff000000);
            radioButton.setText(question.answers[i]);
			if(flowType==2){
				radioButton.setClickable(true);
				radioButton.setEnabled(true);
				// When the ninth-question signStatus holds a value other than "1", every option is
				// locked and only the option whose 1-based number equals it stays checked; for
				// example, "2" checks the second option.
				if(currentIndex==8){
        			//第九题：非小微融只允许选前两项
        			if(!XwrHelper.isXwr){
        				if(i==0||i==1){
        					radioButton.setClickable(true);
        					radioButton.setEnabled(true);
        				}else{
        					radioButton.setClickable(false);
        					radioButton.setEnabled(false);
        					radioButton.setTextColor(0x80BEBEBE);
                        }
        			}else{
        				//根据信用授信标志判断：未签过只允许选前两项，签过则禁用并选中对应项
        				if(question.signStatus ==null ||question.signStatus.equals("1")||question.signStatus.equals("")){
        					if(i==0||i==1){
	        					radioButton.setClickable(true);
	        					radioButton.setEnabled(true);
        					}else{
	        					radioButton.setClickable(false);
	        					radioButton.setEnabled(false);
	        					radioButton.setTextColor(0x80BEBEBE);
        					}
        				}else{
		                    radioButton.setClickable(false);
		                    radioButton.setEnabled(false);
		                    if(question.signStatus.equals(""+optionNumber)){
        						radioButton.setChecked(true);
        					}else{
        						radioButton.setChecked(false);
        						radioButton.setTextColor(0x80BEBEBE);
        					}
        				}
        			}
        		}else if(question.signStatus!=null&&question.signStatus.length()>0&&(question.riskLevel.equals("1")||question.riskLevel.equals("3"))){
        			//1，3类客户如果有小微融授信系数，则禁用；
                    radioButton.setClickable(false);
                    radioButton.setEnabled(false);
        			if(Functions.toInt(question.signStatus)<=question.answerNum&&Functions.toInt(question.signStatus)>=1){
	        			if(question.signStatus.equals(""+optionNumber)){
							radioButton.setChecked(true);
						}else{
							radioButton.setChecked(false);
							radioButton.setTextColor(0x80BEBEBE);
						}
        			}else{
        				//系数有问题则默认选中第一项
        				if(optionNumber ==1){
							radioButton.setChecked(true);
						}else{
							radioButton.setChecked(false);
							radioButton.setTextColor(0x80BEBEBE);
						}
        			}
        		}
			}
            optionNumber++;
        }
	}

	/**
	 * Stores a clone, so later edits to the live list leave the stored answers unchanged; an empty
	 * list keeps whatever the question already held. Sorting is by string order.
	 */
	private void saveAnswers(int index, ArrayList<String> answers) {
        if (index < this.questionCount) {
            Question question = (Question) this.questions.get(index);
            if (answers.size() != 0) {
                question.selectedAnswers = (ArrayList<String>) answers.clone();
                Collections.sort(question.selectedAnswers);
            }
        }
    }
	/**
	 * Checks only the first answerNum radio buttons, and returns false for an index past the last
	 * question.
	 */
	private boolean isAnswered(int index) {
        boolean flag = false;
        if (index < this.questionCount) {
            Question question = (Question) this.questions.get(index);
            for (int i = 0; i < question.answerNum; i++) {
                if (radioButtons.get(i).isChecked()){
                    return true;
                }
            }
        }
        return flag;
    }
    /**
     * Answers are saved after currentIndex has been incremented, hence the currentIndex - 1 calls
     * below.
     */
    private void goNext() {
        // The index bound lets a tap past the last question reach the submit branch without
        // triggering the unanswered toast.
        if (!isAnswered(currentIndex) && currentIndex < this.questionCount) {
            this.showToast("您还没有完成此题");
            return;
        }
        currentIndex++;
        if (currentIndex >= this.questionCount) {
            // Only the first arrival at questionCount builds answerBuffer; a later tap skips this
            // block and submits the existing buffer again. Example: answers "1" and "3" for two
            // questions give "1,;3,;".
            if (currentIndex == this.questionCount) {
                this.saveAnswers(currentIndex - 1, this.selectedAnswers);
                for (int i = 0; i < this.questionCount; i++) {
                    Question question = (Question) this.questions.get(i);
                    int size = question.selectedAnswers.size();
                    String[] selects = (String[]) question.selectedAnswers.toArray(new String[size]);
                    // 多选
                    String selectStr = "";
                    for (int j = 0; j < selects.length; j++) {
                        selectStr += selects[j] + ",";
                    }
                    answerBuffer.append(selectStr + ";");
                }
            }
            submitAnswers();
        } else {
            // On the final question the button is relabelled for submission.
            if (currentIndex == questionCount - 1) {
                nextButton.setText("提交");
            }
            if (currentIndex <= questionCount - 1) {
                hideAllOptions();
                saveAnswers(currentIndex - 1, selectedAnswers);
                showQuestion(currentIndex);
            }
        }
    }

	/**
	 * Sends the question query with fixed field values; "1350" is 1 or 2 depending on
	 * XwrHelper.isAuthType, and "1671" carries the current flow. The request is registered before
	 * it is sent, as in submitAnswers.
	 */
	private void requestQuestions() {
		QueryResult queryResult = TradeSession.createQuery("12756")
				.put("1352", clientId)
				.put("1353", 30)
				.put("1350", XwrHelper.isAuthType?1:2)//先判断是否是已授权的
				.put("1671", flowType)
				.put("1552", 0)
				.put("1750", 7)
        		.put("2315", "0");
		Packet[] requestPacket = new Packet[1];
		requestPacket[0] = new Packet(queryResult.build());
		queryRequest = new TradeRequest(requestPacket);
		this.registRequestListener(queryRequest);
		sendRequest(queryRequest, true);
	}
	
	/**
	 * Sends the serialized answers as "1333" with the same authorization and flow values as the
	 * query; submitRequest is replaced, so handleResponse matches only the latest submission.
	 */
	private void submitAnswers() {
		QueryResult queryResult = TradeSession.createQuery("12758")
				.put("1350", XwrHelper.isAuthType?1:2)//先判断是否是已授权的
				.put("1671", flowType)
				.put("1333", answerBuffer.toString())
				.put("1552", 0)
        		.put("2315", "0");
		Packet[] requestPacket = new Packet[1];
		requestPacket[0] = new Packet(queryResult.build());
		submitRequest = new TradeRequest(requestPacket);
		this.registRequestListener(submitRequest);
		sendRequest(submitRequest, true);
	}
	
	/**
	 * One parsed question row: answers holds answerNum texts, and selectedAnswers is filled by
	 * saveAnswers and read when goNext builds the buffer.
	 */
	public class Question{
		int id;
		String content;
		int answerNum;
		String[] answers;
		int flag;
		String riskLevel;
		String signStatus;
		public final String[] answerCodes = new String[]{"1361", "1362", "1363",
            "1364", "1365", "1366", "1367", "1368", "1369", "1370"};
		/** 答案ID 排序 */
        ArrayList<String> selectedAnswers = new ArrayList<String>();
        @Override
		public String toString() {
			return "id=" + id + ", content" + content + ", answerNum=" 
		+ answerNum + "anwsers={" + answers.toString() +"}";
		}
	}

	/**
	 * Returns false for every header button.
	 */
	@Override
	public boolean onHeaderButtonClick(View v) {
		return false;
	}

	/**
	 * Leaves the header configuration unchanged.
	 */
	@Override
	public void configureHeader(Context context, DzhHeader.HeaderConfig config) {
		
	}

	/**
	 * Ignores the header instance it receives.
	 */
	@Override
	public void setHeader(DzhHeader header) {
		
	}

}
