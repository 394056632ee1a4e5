/*
 * Checks the server for a newer build and installs it. VerificacarAtualizacao or
 * VerificacaoAutomatica stores the activity and runs the replication with this object as its own
 * completion callback. OnSucesso compares the reply's build with the local one and, after the user
 * confirms, downloads the package through DownloadFileFromURL. OnFinish then opens the installer
 * with a file URI or a FileProvider URI, depending on the Android version.
 */
package br.com.syrotix.gourmet.replicador.controle;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build.VERSION_CODES;
import android.provider.Settings;
import android.util.Log;

import androidx.core.content.FileProvider;

import br.com.syrotix.gourmet.replicador.core.ReplicadorSincronoRunnable;

import com.embarcadero.javaandroid.DSProxy;

import futura.android.application.br.ApplicationContext;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.Formatadores;
import futura.android.util.br.FuncoesUteis;

import melbeTec.bd.cadastro.ParametrosDB;
import melbeTec.importardados.ImportarDadosCadEnderecoEspecial;
import melbeTec.model.geral.Parametros;
import melbeTec.utils.DownloadFile;
import melbeTec.utils.DownloadFileFromURL;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class ControleReplicacaoAtualizacao extends ControleReplicacao implements ReplicadorSincronoRunnable.ReplicacaoFinalizada, DownloadFileFromURL.onDownloadFinish {
	DSProxy.TfOtr_ServerMethodsUnit.AtualizacaoAutomaticaReturns 		Atualizacao = null;
	Integer 															Build = 0;
	String 																Link = null;
	/**
	 * Set only by the two public entry points, and every dialog, download and intent after the
	 * reply uses it, so a check must start through one of them.
	 */
	Activity 															ActivityPai = null;
	
	public ControleReplicacaoAtualizacao() {
		super();
		setMensagem("Buscando Atualiza\u00e7\u00e3o");
		setTipo(ReplicadorSincronoRunnable.OperacaoTipo.ATUALIZACAO);
		setOnFinalizada(this);
	}
	
	@Override
	public void OnSucesso() {
		// Atualizacao must already hold the server reply through setAtualizacao, or this line
		// throws.
		Build = Atualizacao.pBuildUltima;
		Link = Atualizacao.pLink;
		
		VerificarVersao();
	}
	
	@Override
	public void OnErro() {
		
	}
	
	private void VerificarVersao() {
		// An update is offered only when the server build is higher: local 118 against server 120
		// prompts, while 120 against 120 shows the already-latest notice.
		if (Build <= Parametros.getInstace().getBuild()) {
			MensagemView.show(ActivityPai, "Voc\u00ea j\u00e1 possui a Ultima Vers\u00e3o!", MensagemView.MensageTipo.AVISO);
			return;
		}
		
		// The negative listener is null, so declining does nothing further here.
		FuncoesUteis.Confirmacao("Atualiza\u00e7\u00e3o do Sistema", "Nova vers\u00e3o encontrada, deseja atualizar ?", ActivityPai, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) { 
				BaixarAtualizacao();
			}
		}, null);
	}
	
	private void BaixarAtualizacao() {
		DownloadFile mFile = new DownloadFile();
		mFile.URL = Link;
		// Build 120 gives the name atualizacao_120.apk.
		mFile.FileName = "atualizacao_" + Build + ".apk"; 
		
		(new DownloadFileFromURL(ActivityPai, this)).execute(mFile);
	}
	
	public void OnFinish(String pCaminho) {
		Atualizar(pCaminho);
	}
	
	private void Atualizar(String pCaminho) {
		// When the setting reads 0 the app settings screen opens, but the install below still
		// starts at once without waiting for the user.
		int unknownSource = Settings.Secure.getInt(ApplicationContext.get().getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 0);
		if (unknownSource == 0) {
			Intent intent = new Intent();
			intent.setAction(android.provider.Settings.ACTION_APPLICATION_SETTINGS);
			ActivityPai.startActivity(intent);
		}
		
		// From Android 7 on, handing a file URI to another app throws, so newer versions get a
		// FileProvider content URI instead.
		if (FuncoesUteis.getAndroidVersion() <= VERSION_CODES.M) {
			AtualizarVersao6(pCaminho);
		} else {
			AtualizarVersao7(pCaminho);
		}
	}
	
	private void AtualizarVersao6(String pCaminho) {
		File mFile = new File(pCaminho);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(mFile), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ActivityPai.startActivity(intent);
	} 
	
	private void AtualizarVersao7(String pCaminho) {
		File mFile = new File(pCaminho);
		// The copy sits under filesDir/futura so the provider with authority packageName +
		// ".provider" can serve it; getUriForFile throws if that provider does not cover the path.
		File mDestino = new File(new File(ActivityPai.getFilesDir(), "futura"), mFile.getName());
		Intent mIntent = new Intent(Intent.ACTION_VIEW);
		
		if (!mDestino.getParentFile().exists()) mDestino.getParentFile().mkdir();
		if (mDestino.exists()) mDestino.delete();
		
		try {
			FuncoesUteis.copiarArquivo(mFile, mDestino);
		} catch (IOException ex) {
			MensagemView.show(ActivityPai, FuncoesUteis.getExceptionMessage(ex), MensagemView.MensageTipo.ERRO);
			return;
		}
		
		Uri mUri = FileProvider.getUriForFile(ActivityPai.getBaseContext(), ActivityPai.getBaseContext().getPackageName() + ".provider", mDestino);
		// The read grant lets the installer open the content URI.
		mIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		mIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mIntent.setDataAndType(mUri, "application/vnd.android.package-archive");
		
		Intent chooser = Intent.createChooser(mIntent, "Abrir com...");
		ActivityPai.startActivity(chooser);
	}
	
	public void VerificacarAtualizacao(Activity pAtividade) {
		ActivityPai = pAtividade;
		
		execute(pAtividade);
	}
	
	public void VerificacaoAutomatica(Activity pAtividade) {
		ActivityPai = pAtividade;
		
		try {
			SharedPreferences mPreferences = ApplicationContext.get().getSharedPreferences("futura_mobile", Context.MODE_PRIVATE);
			// The stored day defaults to a long past day, so the first run checks; seven days are
			// added to find when the next check is due.
			Calendar mData = Formatadores.getInstance().parseDataGregorianCalendar(mPreferences.getString("data_verificacao", "01/01/2012"));
			mData.add(Calendar.DATE, 7);
			
			Calendar mAgora = new GregorianCalendar();
			mAgora.setTime(new Date(System.currentTimeMillis()));
			
			// The new day is saved before the check runs, so even a failed check waits a week:
			// last check on day D means the next runs from D+7.
			if (mAgora.compareTo(mData) >= 0) {
				SharedPreferences.Editor mEditor = mPreferences.edit();
				mEditor.putString("data_verificacao", Formatadores.getInstance().formataData(mAgora));
				mEditor.commit();
				
				execute(ActivityPai);
			}
		}
		catch(Exception ex) {
			Log.d("AtualizacaoView", "[VerificacaoAutomatica]", ex);
		}
		
		try {
			// The address import runs whenever the parameter equals 1, apart from the update
			// check, and its errors are ignored.
			if (Parametros.getInstace().getAtualizacao_Endereco() == 1) {
				new ImportarDadosCadEnderecoEspecial().execute(ActivityPai);
			}
		}
		catch(Exception ex) {
			
		}
	}
	
	public void setBuild(int pBuild) {
		try {
			// The stored build only rises; parameters are reloaded from the database first so the
			// saved record starts from the stored values.
			if (Parametros.getInstace().getBuild() < pBuild) {
				ParametrosDB.getInstance().LoadParametros(ApplicationContext.get());
				
				Parametros.getInstace().setBuild(pBuild);
				
				ParametrosDB.getInstance().save(ApplicationContext.get(), Parametros.getInstace());
			}
		}
		catch(Exception ex) {
			Log.e("[AtualizacaoView]", "[setBuild]", ex);
		}
	}
	
	public void setAtualizacao(DSProxy.TfOtr_ServerMethodsUnit.AtualizacaoAutomaticaReturns pAtualizacao) {
		Atualizacao = pAtualizacao;
	}
}
